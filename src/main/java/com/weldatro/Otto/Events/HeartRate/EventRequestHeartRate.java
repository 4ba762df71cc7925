/*
 * Bus event wrapping a heart-rate request object, returned as given by getRequest.
 */
package com.weldatro.Otto.Events.HeartRate;

import com.weldatro.Service.HeartRate.RequestHeartRate;

public class EventRequestHeartRate {
    RequestHeartRate request;

    public EventRequestHeartRate(RequestHeartRate request) {
        this.request = request;
    }

    public RequestHeartRate getRequest() {
        return request;
    }
}
