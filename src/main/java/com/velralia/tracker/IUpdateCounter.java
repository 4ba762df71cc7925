/*
 * Receives the current Timer and the paused flag from its caller.
 */
package com.velralia.tracker;

import com.velralia.util.Timer;

public interface IUpdateCounter {

    void updateData(Timer timer);

    void setPaused(boolean isPaused);
}
