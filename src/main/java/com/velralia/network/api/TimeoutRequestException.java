/*
 * RoboSpice exception for a socket timeout, thrown by PostRequest and handled separately by
 * WeBikeResponse.
 */
package com.velralia.network.api;

import com.octo.android.robospice.persistence.exception.SpiceException;

public class TimeoutRequestException extends SpiceException {
    private static final long serialVersionUID = 1L;

    public TimeoutRequestException() {
        super("SocketTimeoutException");
    }
}
