/*
 * Subclass of ProfileDetailsFragment that connects Android fragment lifecycle callbacks to the
 * parent's injected fields and hook methods. onCreate runs init_, which builds preferences, copies
 * fragment arguments into fields, obtains an ORMLite helper and two DAOs, then calls afterInject.
 * onCreateView supplies the root view, and onViewCreated fires the notifier, which calls
 * onViewChanged. That method binds views and click handlers, then runs reloadData and afterViews.
 * The helper taken in init_ is released in onDestroy, and FragmentBuilder_ writes arguments under
 * the same keys that injectFragmentArguments_ reads.
 */
package com.velralia.team;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatro.Otto.Events.Profile.EventProfile;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.model.ProfileCache;
import com.velralia.model.Workout;
import com.velralia.util.Prefs_;
import com.velralia.view.CircleProgressView;
import com.velralia.widget.RobotoTextView;

import weldatro.com.view.charts.WeldatroChartBar;

import java.sql.SQLException;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileDetailsFragment_
    extends ProfileDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys for callers. injectFragmentArguments_ and FragmentBuilder_ use matching string
     * literals rather than these constants, so a renamed key must be changed in all three places.
     */
    public final static String BURGERIZE_ARG = "burgerize";
    public final static String SHOULD_REFRESH_ARG = "shouldRefresh";
    public final static String PRIVACY_ARG = "privacy";
    public final static String MODE_ARG = "mode";
    public final static String PROFILE_ARG = "profile";
    /**
     * Root view returned from onCreateView and cleared in onDestroyView; findViewById searches
     * only inside it.
     */
    private View contentView_;
    /**
     * Per-instance notifier that collects the listener registered in init_ and fires it from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Held from init_ until onDestroy, where OpenHelperManager.releaseHelper balances the
     * getHelper call.
     */
    private OrmDbHelper ormDbHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier and returns the old one, so
        // registerOnViewChangedListener inside init_ lands here; the old notifier is restored once
        // super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so prefs, arguments and DAOs are already set when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // With no root view, either before onCreateView or after onDestroyView, every lookup
        // yields null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may build its own view; only when it returns null is fragment_profile
        // inflated, with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent's teardown so later findViewById calls return null rather than
        // reaching a detached hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper obtained with getHelper in init_; the field is nulled afterwards so
        // it is not used again.
        OpenHelperManager.releaseHelper();
        ormDbHelper_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        // Registers this fragment so the later notifyViewChanged call reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before the DAOs are created and before afterInject, so afterInject
        // can rely on profile, mode and the other argument fields.
        injectFragmentArguments_();
        ormDbHelper_ = OpenHelperManager.getHelper(getActivity(), OrmDbHelper.class);
        // Each DAO lookup is guarded on its own; a SQLException is only logged, that DAO field is
        // left unassigned and afterInject still runs.
        try {
            workoutDao = ormDbHelper_.getDao(Workout.class);
        } catch (SQLException e) {
            Log.e("ProfileDetailsFragment_", "Could not create DAO workoutDao", e);
        }
        try {
            profileCacheDao = ormDbHelper_.getDao(ProfileCache.class);
        } catch (SQLException e) {
            Log.e("ProfileDetailsFragment_", "Could not create DAO profileCacheDao", e);
        }
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, when contentView_ is set, so onViewChanged can
        // resolve every view through findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProfileDetailsFragment_.FragmentBuilder_ builder() {
        return new ProfileDetailsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the layout, and a view of another
        // class throws ClassCastException at the cast.
        tvRecordDate = ((TextView) hasViews.findViewById(R.id.tv_last_record_date));
        profileIconLetter = ((MaterialLetterIcon) hasViews.findViewById(R.id.materialLetterIcon));
        tvStatisticsName = ((TextView) hasViews.findViewById(R.id.statistics_tv_last_name));
        tvTrophiesMask = ((RobotoTextView) hasViews.findViewById(R.id.trophies_mask));
        dRecord = ((SimpleDraweeView) hasViews.findViewById(R.id.d_last_record));
        tvFriends = ((TextView) hasViews.findViewById(R.id.tv_friends));
        mWeldatroChartBarStacked = ((WeldatroChartBar) hasViews.findViewById(R.id.weldatroChartStacked));
        tvRecordsMask = ((RobotoTextView) hasViews.findViewById(R.id.records_mask));
        ivFriendsRemove = ((ImageView) hasViews.findViewById(R.id.iv_friend_remove));
        mWeldatroChartBar = ((WeldatroChartBar) hasViews.findViewById(R.id.weldatroChart));
        tvTrophiesDate = ((TextView) hasViews.findViewById(R.id.tv_trophies_date));
        dStatistics = ((SimpleDraweeView) hasViews.findViewById(R.id.statistics_d_last_pic));
        tvStatisticsMask = ((RobotoTextView) hasViews.findViewById(R.id.stats_mask));
        tvLocation = ((TextView) hasViews.findViewById(R.id.tv_location));
        ivFav2 = ((ImageView) hasViews.findViewById(R.id.iv_fav2));
        layoutBasicStats = ((LinearLayout) hasViews.findViewById(R.id.layout_basic_stats));
        dPhoto = ((SimpleDraweeView) hasViews.findViewById(R.id.d_pic));
        pagerTrophies = ((ViewPager) hasViews.findViewById(R.id.view_pager_trophies));
        tvActivityDistance = ((TextView) hasViews.findViewById(R.id.tv_last_value2));
        tvStatisticsDistance = ((TextView) hasViews.findViewById(R.id.statistics_tv_last_value2));
        tvRecordValue = ((TextView) hasViews.findViewById(R.id.tv_last_record));
        tvFriendsLabel = ((TextView) hasViews.findViewById(R.id.tv_label_friends));
        tvActivityTime = ((TextView) hasViews.findViewById(R.id.tv_last_value1));
        dActivity = ((SimpleDraweeView) hasViews.findViewById(R.id.d_last_pic));
        ivFav1 = ((ImageView) hasViews.findViewById(R.id.iv_fav1));
        ivFav3 = ((ImageView) hasViews.findViewById(R.id.iv_fav3));
        tvName = ((TextView) hasViews.findViewById(R.id.tv_name));
        cpLevel = ((CircleProgressView) hasViews.findViewById(R.id.cp_level));
        layoutMaskMidle = ((LinearLayout) hasViews.findViewById(R.id.maskMidle));
        ptrLayout = ((SwipeRefreshLayout) hasViews.findViewById(R.id.ptr_layout));
        tvRecordText = ((TextView) hasViews.findViewById(R.id.tv_last_record_text));
        tvActivityMask = ((RobotoTextView) hasViews.findViewById(R.id.activity_mask));
        tvActivityName = ((TextView) hasViews.findViewById(R.id.tv_last_name));
        tvLevel = ((TextView) hasViews.findViewById(R.id.tv_level));
        trophiesIndicator = ((CirclePageIndicator) hasViews.findViewById(R.id.vp_indicator_trophies));
        tvFavText = ((TextView) hasViews.findViewById(R.id.tv_fav_sports));
        tvActivityDate = ((TextView) hasViews.findViewById(R.id.tv_last_activity_date));
        tvTrophies = ((TextView) hasViews.findViewById(R.id.tv_trophies));
        {
            // Every click target is optional: a listener is attached only when the view exists,
            // and each one calls a parent method on this fragment.
            View view = hasViews.findViewById(R.id.layout_friends);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileDetailsFragment_.this.friendsClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_trophies);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileDetailsFragment_.this.trophiesClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_records);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileDetailsFragment_.this.showRecords();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_last_item);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileDetailsFragment_.this.workoutClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.statistics_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileDetailsFragment_.this.onClick_statistics();
                    }

                }
                );
            }
        }
        // Data loading and afterViews run only after all view fields are bound and every click
        // listener is attached.
        reloadData();
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Without an arguments bundle no field is touched, and each missing key leaves its field
        // at its current value.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("profile")) {
                // Read with getSerializable, matching the putSerializable call in
                // FragmentBuilder_.profile.
                profile = ((Profile) args_.getSerializable("profile"));
            }
            if (args_.containsKey("burgerize")) {
                burgerize = args_.getBoolean("burgerize");
            }
            if (args_.containsKey("shouldRefresh")) {
                shouldRefresh = args_.getBoolean("shouldRefresh");
            }
            if (args_.containsKey("privacy")) {
                privacy = args_.getInt("privacy");
            }
            if (args_.containsKey("mode")) {
                mode = args_.getInt("mode");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent sees the item first and a true result from it is returned as is. Otherwise
        // home calls goBack and returns true, and any other id returns false so the activity can
        // handle it.
        boolean retval = true;
        boolean handled = super.onOptionsItemSelected(item);
        if (!handled) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    goBack();
                    break;
                default:
                    retval = false;
                    break;
            }
        }
        return retval;
    }

    @Override
    @Subscribe
    public void onEvent(EventProfile eventProfile) {
        super.onEvent(eventProfile);
    }

    /**
     * Fluent builder: each setter writes one value into args under its argument key and returns
     * the builder for chaining.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ProfileDetailsFragment_.FragmentBuilder_, ProfileDetailsFragment>
    {


        @Override
        public ProfileDetailsFragment build() {
            // Creates this subclass rather than the parent, so the lifecycle overrides above run,
            // and returns it typed as ProfileDetailsFragment.
            ProfileDetailsFragment_ fragment_ = new ProfileDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ProfileDetailsFragment_.FragmentBuilder_ profile(Profile profile) {
            args.putSerializable("profile", profile);
            return this;
        }

        public ProfileDetailsFragment_.FragmentBuilder_ burgerize(boolean burgerize) {
            args.putBoolean("burgerize", burgerize);
            return this;
        }

        public ProfileDetailsFragment_.FragmentBuilder_ shouldRefresh(boolean shouldRefresh) {
            args.putBoolean("shouldRefresh", shouldRefresh);
            return this;
        }

        public ProfileDetailsFragment_.FragmentBuilder_ privacy(int privacy) {
            args.putInt("privacy", privacy);
            return this;
        }

        public ProfileDetailsFragment_.FragmentBuilder_ mode(int mode) {
            args.putInt("mode", mode);
            return this;
        }

    }

}
