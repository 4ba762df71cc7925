/*
 * Serializable pair of a goal type and a weekly target. The constructor sets both, and each has a
 * setter.
 */
package com.velralia.goals;

import java.io.Serializable;

public class PostObjectGoal implements Serializable{
    String type;
    int week_target;
    public PostObjectGoal(String type, int i) {
        this.type = type;
        this.week_target = i;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setWeek_target(int week_target) {
        this.week_target = week_target;
    }
}
