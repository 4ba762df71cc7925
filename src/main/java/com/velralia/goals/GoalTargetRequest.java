package com.velralia.goals;

import com.google.gson.annotations.SerializedName;

/**
 * Request body with the weekly target for one goal type.
 */
public class GoalTargetRequest {
    /**
     * Gson writes these fields under the keys type and week_target.
     */
    @SerializedName("type")
    public String type;
    @SerializedName("week_target")
    public int weekTarget;

    public GoalTargetRequest(String goalType, int weekTarget) {
        this.type = goalType;
        this.weekTarget = weekTarget;
    }
}
