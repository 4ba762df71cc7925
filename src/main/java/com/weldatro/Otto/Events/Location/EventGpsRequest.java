/*
 * Carries no data, so only the type itself distinguishes it from other messages.
 */
package com.weldatro.Otto.Events.Location;

public class EventGpsRequest {
    public EventGpsRequest(){

    }
}
