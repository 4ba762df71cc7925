/*
 * Carries an int request code, and any int is accepted even though REQUEST_STATE is the only named
 * value.
 */
package com.weldatro.Otto.Events.Location;

public class EventLocationRequest {
    public static final int REQUEST_STATE = 10;

    int request = 0;

    public EventLocationRequest(int newRequest){
        this.request = newRequest;
    }

    public int getRequest(){
        return request;
    }
}
