/*
 * Wraps a Goal's type and week and month targets together with a row kind (header, parameter entry
 * or charts), so header rows and goal rows can share one sorted list. compareTo orders by goal
 * type id first and then by row kind, so each HEADER row (0) sorts before the other rows of the
 * same type. generateHeaders supplies four header rows that have no targets.
 */
package com.velralia.goals;

import com.velralia.model.Goal;
import com.velralia.model.GoalTarget;

import java.util.ArrayList;

public class GoalHolder
    extends Goal
    implements Comparable<GoalHolder>
{

    public static final int HEADER = 0;
    public static final int SET_GOAL_PARAMS = 1;
    public static final int CHARTS = 2;
    /**
     * Starts as CHARTS, but every constructor overwrites it with the kind it is given.
     */
    private int viewType = CHARTS;

    public GoalHolder(Goal goal, int viewType) {
        // Copies type, week and month out of the given goal instead of keeping a reference to it.
        super(goal.getType(), goal.getWeek(), goal.getMonth());
        this.viewType = viewType;
    }
    public GoalHolder(String type, GoalTarget week, GoalTarget month, int viewType) {
        super(type, week, month);
        this.viewType = viewType;
    }

    public GoalHolder(Goal goal) {
        this(goal, CHARTS);
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public int compareTo(GoalHolder another) {
        GoalHolder second = another;
        // Example: type ids 2 and 3 give -1. Equal ids with kinds 0 and 2 give -1. Equal ids with
        // kinds 3 and 2 keep 1.
        int out = 1;
        if (getTypeId() == second.getTypeId()) {
            out = 0;
            if (viewType < second.viewType) {
                out = -1;
            } else {
                if (viewType > second.viewType) {
                    out = 1;
                }
            }
        } else {
            if (getTypeId() < second.getTypeId()) {
                out = -1;
            }
        }
        return out;
    }

    public static ArrayList<GoalHolder> generateHeaders() {
        ArrayList<GoalHolder> out = new ArrayList<GoalHolder>() ;
        // Header rows carry null week and month; equals treats two nulls as a match.
        out.add(new GoalHolder("DISTANCE", null, null, HEADER));
        out.add(new GoalHolder("DURATION", null, null, HEADER));
        out.add(new GoalHolder("CALORIES", null, null, HEADER));
        out.add(new GoalHolder("ACTIVITIES_COUNT", null, null, HEADER));
        return out;
    }
    public static GoalTargetRequest goalTargetRequest(GoalHolder goalHolder, int target) {
        return new GoalTargetRequest(goalHolder.getType(), target);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GoalHolder) {
            GoalHolder gh = (GoalHolder)o;
            // Two holders are equal when kind and type id match and week and month are each both
            // null or equal.
            if (getViewType() == gh.getViewType() && getTypeId() == gh.getTypeId()) {
                // headers carry no week/month targets
                if (getWeek() == null ? gh.getWeek() == null : getWeek().equals(gh.getWeek()))
                    if (getMonth() == null ? gh.getMonth() == null : getMonth().equals(gh.getMonth())) {
                        return true;
                    }
            }
        }
        return false;
    }
}
