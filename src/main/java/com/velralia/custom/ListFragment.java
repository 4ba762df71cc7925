package com.velralia.custom;

/**
 * Base list fragment of the wizard steps.
 */
public class ListFragment extends android.support.v4.app.ListFragment {
}
