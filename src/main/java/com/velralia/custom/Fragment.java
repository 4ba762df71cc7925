/*
 * Base support fragment that ties a RoboSpice manager to the fragment's start and stop, offers
 * debug logging, and manages an empty-state panel. The setupEmptyView variants show
 * layout_no_items and hide recycled_view (the text variants also hide ptr_layout), and they wire
 * the panel's button to emptyAction, which subclasses override. hideEmptyView makes those views
 * visible again and hides the panel.
 */
package com.velralia.custom;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.velralia.R;
import com.velralia.network.WeBikeSpiceService;

public class Fragment extends android.support.v4.app.Fragment {

    /**
     * Codes passed to setupEmptyView(int); each one picks the message and button label shown for
     * an empty list.
     */
    protected static final int LIST_WORKOUTS = 1;
    protected static final int LIST_CHALLENGES_USER = 2;
    protected static final int LIST_ROUTES_USER = 4;

    protected SpiceManager spiceManager = new SpiceManager(WeBikeSpiceService.class);
    /**
     * Taken from the runtime subclass, so log output is tagged with the concrete fragment's name.
     */
    public final String TAG = getClass().getSimpleName();
    boolean DEBUG = true;

    public void log(String log) {
        if (DEBUG)
            Log.d(TAG,log);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * Assumes the host activity is an ActionBarActivity; the cast throws otherwise.
     */
    protected ActionBar getSupportActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    /**
     * Runs when the empty-state button is clicked; it does nothing unless a subclass overrides it.
     */
    protected void emptyAction() {

    }

    /**
     * Shows the text alone: as setupEmptyView(String, String), with the button hidden.
     */
    protected void setupEmptyView(String text) {
        setupEmptyView(text, null);
        if (getView() != null)
            getView().findViewById(R.id.btn_no_items).setVisibility(View.GONE);
    }

    /**
     * Does nothing while getView is null, before the view exists or after it is destroyed. The
     * panel, tv_text and btn_no_items must be in the layout, while the list is optional. An
     * unknown code leaves the text and label as the layout set them.
     */
    protected void setupEmptyView(int empty) {
        View rootView = getView();
        if (rootView != null) {
            View layoutNoItems = rootView.findViewById(R.id.layout_no_items);
            View rvChallenges = rootView.findViewById(R.id.recycled_view);
            layoutNoItems.setVisibility(View.VISIBLE);

            if (rvChallenges != null)
                rvChallenges.setVisibility(View.GONE);

            TextView text = (TextView) rootView.findViewById(R.id.tv_text);
            Button button = (Button)rootView.findViewById(R.id.btn_no_items);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyAction();
                }
            });
            switch (empty) {
                case LIST_WORKOUTS:
                    text.setText(R.string.no_activities_text);
                    button.setText(R.string.start_using);
                    break;

                case LIST_CHALLENGES_USER:
                    text.setText(getString(R.string.no_challenges_text));
                    button.setText(R.string.search_challenges);
                    break;

                case LIST_ROUTES_USER:
                    text.setText(getString(R.string.no_routes_text));
                    button.setText(R.string.search_routes);
                    break;
            }
        }
    }

    /**
     * Gives back the list that the setupEmptyView methods hid.
     */
    protected void hideEmptyView() {
        View rootView = getView();
        if (rootView != null) {
            View layoutNoItems = rootView.findViewById(R.id.layout_no_items);
            View rvChallenges = rootView.findViewById(R.id.recycled_view);
            View child = rootView.findViewById(R.id.ptr_layout);
            layoutNoItems.setVisibility(View.GONE);

            if (rvChallenges != null)
                rvChallenges.setVisibility(View.VISIBLE);

            if (child != null)
                child.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like the int variant, but with caller-supplied text and button label, and it also hides
     * ptr_layout when present.
     */
    protected void setupEmptyView(String text, String button) {
        View rootView = getView();
        if (rootView != null) {
            View layoutNoItems = rootView.findViewById(R.id.layout_no_items);
            View rvChallenges = rootView.findViewById(R.id.recycled_view);
            View child = rootView.findViewById(R.id.ptr_layout);
            layoutNoItems.setVisibility(View.VISIBLE);

            if (rvChallenges != null)
                rvChallenges.setVisibility(View.GONE);

            if (child != null)
                child.setVisibility(View.GONE);

            TextView tvText = (TextView) rootView.findViewById(R.id.tv_text);
            Button btnAction = (Button) rootView.findViewById(R.id.btn_no_items);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyAction();
                }
            });

            tvText.setText(text);
            btnAction.setText(button);
        }
    }
}
