/*
 * Builds DeadswinesRatingWatcher instances without injection: getInstance_ calls the private
 * constructor, which passes the context up and then runs init_. init_ sets prefs and mContext
 * before onAfterInject reloads the stored dates and counters, and rebind repeats that with a new
 * context.
 */
package com.weldatro.Rating;

import android.content.Context;

import com.velralia.util.Prefs_;

public final class DeadswinesRatingWatcher_ extends DeadswinesRatingWatcher
{
    private android.content.Context context_;

    private DeadswinesRatingWatcher_(android.content.Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static DeadswinesRatingWatcher_ getInstance_(android.content.Context context) {
        return new DeadswinesRatingWatcher_(context);
    }

    /**
     * prefs must be set before onAfterInject, because loadData reads every stored value through
     * it.
     */
    private void init_() {
        prefs = new Prefs_(context_);
        mContext = context_;
        onAfterInject();
    }

    public void rebind(android.content.Context context) {
        context_ = context;
        init_();
    }
}
