/*
 * Picks which list fills the content container once the views are ready, based on the
 * fragmentToOpen extra. The comments branch shows CommentsListFragment_ built from the whole
 * messageHolder. Every other value shows PeopleLikesListFragment_ built from the holder's wall,
 * with slide animations. openLikesFragment sets the field and reruns the same setup to switch
 * lists at runtime.
 */
package com.velralia.notifications;

import android.support.v4.app.FragmentTransaction;

import com.velralia.R;
import com.velralia.custom.Activity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;

@EActivity(R.layout.activity_comments_likes)
public class CommentsLikesActivity extends Activity {

    public static int FRAGMENT_COMMENTS = 1;
    public static int FRAGMENT_LIKES = 2;

    @Extra
    MessageHolder messageHolder;
    /**
     * The default 0 matches neither constant, so an intent without this extra opens the likes
     * list.
     */
    @Extra
    int fragmentToOpen = 0;

    @AfterViews
    void onAfterViews() {

        if (fragmentToOpen == FRAGMENT_COMMENTS) {

            setupToolbar(true, R.string.comments);
            getToolbar().setBackgroundColor(getResources().getColor(R.color.app_pink));

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, CommentsListFragment_.builder()
                            .messageHolder(messageHolder)
                            .build());
            ft.commit();
        } else {

            setupToolbar(true, R.string.people_who_like_this);
            getToolbar().setBackgroundColor(getResources().getColor(R.color.app_pink));

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The four animations are enter, exit, popEnter and popExit, so popping the likes list
            // back plays the reverse slide.
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            // When it replaces a shown fragment, the likes transaction goes on the back stack, so
            // back pops it before leaving the activity.
            if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
                ft.addToBackStack("xxLikes");
            }
            // This reads messageHolder.wall directly, so this branch needs the messageHolder extra
            // to be set.
            ft.replace(R.id.content, PeopleLikesListFragment_.builder()
                            .wall(messageHolder.wall)
                            .build());
            ft.commit();
        }
    }

    @OptionsItem(android.R.id.home)
    public void goBack() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Example: opened with FRAGMENT_COMMENTS, this call finds the comments fragment in
     * R.id.content, so the likes list is stacked and back returns to the comments.
     */
    public void openLikesFragment() {


        fragmentToOpen = FRAGMENT_LIKES;
        onAfterViews();
    }
}
