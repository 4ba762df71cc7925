/*
 * Holds two trophy lists, those still to achieve and those already achieved; either getter returns
 * null if its list was never set.
 */
package com.velralia.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TrophyArrayList implements Serializable {

    ArrayList<Trophy> to_achieve;
    ArrayList<Trophy> achieved;

    public ArrayList<Trophy> getToAchieve() {
        return to_achieve;
    }

    public ArrayList<Trophy> getAchieved() {
        return achieved;
    }
}
