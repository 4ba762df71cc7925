/*
 * Carries a visibility state, STATE_VISIBLE (1) or STATE_INVISIBLE (2), and other ints are stored
 * without any check.
 */
package com.weldatro.Otto.Events.Visibility;

public class EventVisibilityWorkoutMap {
    int state;
    public static final int STATE_VISIBLE = 1, STATE_INVISIBLE = 2;

    public EventVisibilityWorkoutMap(int state){
        this.state = state;
    }

    public int getState(){
        return state;
    }
}
