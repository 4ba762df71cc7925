/*
 * Holds a user's score and level progress, handing score and level out as strings.
 */
package com.velralia.model;

import java.io.Serializable;

public class Rank implements Serializable {
    private int score;
    private int level;
    private double to_next_level;
    private int next_level_score;
    private int current_level_score;

    public String getScore() {
        return String.valueOf(score);
    }

    public int getLevelPercentage() {
        // The cast cuts the fraction toward zero, so 67.9 yields 67 rather than 68.
        return (int) to_next_level;
    }

    public int getCurrent_level_score() {
        return current_level_score;
    }

    public double getTo_next_level() {
        return to_next_level;
    }

    public String getLevel() {
        return String.valueOf(level);
    }

}
