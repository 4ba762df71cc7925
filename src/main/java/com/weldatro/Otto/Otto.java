package com.weldatro.Otto;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Singleton that holds a Bus instance so it can be shared app-wide.
 */
public final class Otto {

    /**
     * ThreadEnforcer.ANY allows posting and registering from any thread, not only main.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }

    private Otto() {
        // No instances.
    }
}
