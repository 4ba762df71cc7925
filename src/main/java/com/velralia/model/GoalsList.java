/*
 * A list of Goal objects with a factory for the default set.
 */
package com.velralia.model;

import java.util.ArrayList;

public class GoalsList extends ArrayList<Goal> {

    public final static String TAG = "GoalsList";

    /**
     * Returns one Goal per known type, in the index order of Goal.getTypeId from distance (0) to
     * activities count (3). Each goal has null week and month targets.
     */
    public static GoalsList getEmptyGoals() {
        GoalsList out = new GoalsList();

        out.add(new Goal(Goal.DISTANCE, null, null));
        out.add(new Goal(Goal.DURATION, null, null));
        out.add(new Goal(Goal.CALORIES, null, null));
        out.add(new Goal(Goal.ACTIVITIES_COUNT, null, null));

        return out;
    }
}
