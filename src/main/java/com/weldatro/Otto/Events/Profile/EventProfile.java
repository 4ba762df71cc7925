/*
 * Carries a Profile reference, which getP returns exactly as given.
 */
package com.weldatro.Otto.Events.Profile;

import com.velralia.model.Profile;

public class EventProfile {

    public EventProfile(Profile p){
        this.p = p;
    }
    Profile p;

    public Profile getP(){
        return p;
    }

}
