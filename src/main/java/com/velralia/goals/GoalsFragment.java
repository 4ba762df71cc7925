/*
 * Holds only a log tag constant.
 */
package com.velralia.goals;

public class GoalsFragment {
    public static final String TAG = "GoalsFragment";

}
