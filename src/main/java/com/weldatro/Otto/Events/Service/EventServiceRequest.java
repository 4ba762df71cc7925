/*
 * Carries an int request code, and any int is accepted even though REQUEST_KILL is the only named
 * code.
 */
package com.weldatro.Otto.Events.Service;

public class EventServiceRequest {

    public static final int REQUEST_KILL = 1;

    int request = 0;

    public EventServiceRequest(int newRequest){
        this.request = newRequest;
    }

    public int getRequest(){
        return request;
    }
}
