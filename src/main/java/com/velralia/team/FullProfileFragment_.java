/*
 * Wires up FullProfileFragment as its annotations declare. onCreate injects preferences, copies
 * Bundle arguments into fields, opens the ORM helper and DAO, and calls afterInject, all before
 * the parent's onCreate. onCreateView inflates the layout when the parent returns no view;
 * onViewCreated then fires onViewChanged, which looks up the pager, tabs and offline mask and
 * calls afterViews. The helper taken in init_ is released in onDestroy. FragmentBuilder_ writes
 * arguments under the *_ARG keys that injectFragmentArguments_ reads back.
 */
package com.velralia.team;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.weldatro.Otto.Events.Network.EventNetworkStateChanged;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.model.ProfileCache;
import com.velralia.util.Prefs_;
import com.velralia.widget.RobotoTextView;

import java.sql.SQLException;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FullProfileFragment_
    extends FullProfileFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Each key has to match between a builder setter and injectFragmentArguments_.
     */
    public static final String BURGERIZE_ARG = "burgerize";
    public static final String MODE_ARG = "mode";
    public static final String PRIVACY_ARG = "privacy";
    public static final String PROFILE_ARG = "profile";
    public static final String USER_ID_ARG = "userId";
    private View contentView_;
    private OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private OrmDbHelper ormDbHelper_;

    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so that registerOnViewChangedListener in
        // init_ attaches to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so arguments, prefs and the DAO are set before the parent's onCreate.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to supply a view; the layout is inflated only if it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_pager_with_tabs, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that view lookups return null once the view is gone.
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the getHelper call in init_, since OpenHelperManager counts references and each
        // get needs a matching release.
        OpenHelperManager.releaseHelper();
        ormDbHelper_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // If the DAO cannot be created, the error is only logged and profileCacheDao stays null.
        ormDbHelper_ = ((OrmDbHelper) OpenHelperManager.getHelper(getActivity(), OrmDbHelper.class));
        try {
            profileCacheDao = ormDbHelper_.getDao(ProfileCache.class);
        } catch (SQLException e) {
            Log.e("FullProfileFragment_", "Could not create DAO profileCacheDao", e);
        }
        // Runs once prefs, arguments and the DAO have been assigned.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, and through it afterViews, once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        pager = ((ViewPager) hasViews.findViewById(R.id.pager));
        tabs = ((PagerSlidingTabStrip) hasViews.findViewById(R.id.tabs));
        mask_offline = ((RobotoTextView) hasViews.findViewById(R.id.mask_offline));
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments the fields keep their defaults: mode 0 (MODE_MINE), privacy 0,
        // burgerize false, userId -1 and profile null. With those defaults afterViews takes the
        // logout path.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(USER_ID_ARG)) {
                userId = args_.getLong(USER_ID_ARG);
            }
            if (args_.containsKey(PRIVACY_ARG)) {
                privacy = args_.getInt(PRIVACY_ARG);
            }
            if (args_.containsKey(PROFILE_ARG)) {
                profile = ((Profile) args_.getSerializable(PROFILE_ARG));
            }
            if (args_.containsKey(BURGERIZE_ARG)) {
                burgerize = args_.getBoolean(BURGERIZE_ARG);
            }
            if (args_.containsKey(MODE_ARG)) {
                mode = args_.getInt(MODE_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent handles the item first; only an unhandled home item falls back to goBack.
        boolean result = super.onOptionsItemSelected(item);
        if (!result) {
            if (item.getItemId() == android.R.id.home) {
                goBack();
                result = true;
            }
        }
        return result;
    }

    @Override
    @Subscribe
    public void onEventNetworkStateChanged(final EventNetworkStateChanged event) {
        super.onEventNetworkStateChanged(event);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder <FragmentBuilder_, FullProfileFragment>
    {


        @Override
        public FullProfileFragment build() {
            // Builds the subclass rather than the base class so that the wiring above runs; args
            // is the Bundle filled by the setters below.
            FullProfileFragment_ fragment_ = new FullProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ userId(long userId) {
            args.putLong(USER_ID_ARG, userId);
            return this;
        }

        public FragmentBuilder_ privacy(int privacy) {
            args.putInt(PRIVACY_ARG, privacy);
            return this;
        }

        public FragmentBuilder_ profile(Profile profile) {
            args.putSerializable(PROFILE_ARG, profile);
            return this;
        }

        public FragmentBuilder_ burgerize(boolean burgerize) {
            args.putBoolean(BURGERIZE_ARG, burgerize);
            return this;
        }

        public FragmentBuilder_ mode(int mode) {
            args.putInt(MODE_ARG, mode);
            return this;
        }

    }

}
