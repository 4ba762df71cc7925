/*
 * A class that declares no members and adds nothing beyond Object.
 */
package com.weldatro.list;

public class DeadswinesBaseAdapter {
}
