/*
 * Callbacks for pause state, fragment mode and workout type changes.
 */
package com.velralia.tracker;

public interface ICallbacks {

    void setPause(boolean isPaused);

    boolean isPaused();

    void setFragment(int mode);

    void changeWorkoutType(int mCounterMode);

}
