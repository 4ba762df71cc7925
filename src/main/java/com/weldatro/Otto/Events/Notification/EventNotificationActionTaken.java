/*
 * Carries an action code, and code outside this package cannot name the package-private ACTION_
 * constants.
 */
package com.weldatro.Otto.Events.Notification;

public class EventNotificationActionTaken {

    final static int ACTION_IN_PROGRESS = 1, ACTION_STOPPED = 2, ACTION_PAUSED = 3;

    private int action = 0;

    public EventNotificationActionTaken(int newAction){
        this.action = newAction;
    }

    public int getAction(){
        return action;
    }
}
