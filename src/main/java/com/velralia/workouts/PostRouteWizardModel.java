/*
 * Builds the route wizard's page list and gives the workout to the location page. All titles come
 * from string resources, and PostRouteWizardActivity compares page keys against those same
 * resources.
 */
package com.velralia.workouts;

import android.content.Context;

import com.velralia.R;
import com.velralia.challenges.wizard.DescriptionPage;
import com.velralia.challenges.wizard.NameAndDescrPage;
import com.velralia.model.Workout;
import com.velralia.util.libwizardpager.model.AbstractWizardModel;
import com.velralia.util.libwizardpager.model.PageList;
import com.velralia.workouts.wizard.CategoriesPage;
import com.velralia.workouts.wizard.RouteLocationPage;

/**
 * Pages of the route wizard: name and description, location (looked up from the workout's first
 * and last points), categories and optional tags. Page keys are their titles.
 */
public class PostRouteWizardModel extends AbstractWizardModel {

    private Workout mWorkout;

    public PostRouteWizardModel(Context context, Workout workout) {
        super(context);

        // The superclass constructor already called onNewRootPageList while mWorkout was still
        // null. The list is built again here, this time with the workout, and replaces the first
        // one.
        mContext = context;
        mWorkout = workout;
        mRootPageList = onNewRootPageList();
    }

    @Override
    protected PageList onNewRootPageList() {
        // The order here is the pager's order. The first three pages are required, so the wizard
        // can't go past each one until its isCompleted returns true. The tags page can be left
        // empty.
        return new PageList(
                new NameAndDescrPage(this, mContext.getString(R.string.name))
                        .setHeader1(mContext.getString(R.string.name))
                        .setHeader2(mContext.getString(R.string.description)).setRequired(true),
                new RouteLocationPage(this, mContext.getString(R.string.location))
                        .setWorkout(mWorkout).setRequired(true),
                new CategoriesPage(this, mContext.getString(R.string.route_categories)).setRequired(true),
                new DescriptionPage(this, mContext.getString(R.string.route_tags))
                        .setHint(mContext.getString(R.string.route_tags_hint)));
    }
}
