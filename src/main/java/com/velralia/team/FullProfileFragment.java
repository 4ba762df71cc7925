/*
 * Shows a user's profile as a pager of tabbed child fragments, and picks how many tabs appear from
 * the viewing mode and privacy level. After the views are bound, afterViews does one of three
 * things. If no profile was passed, it starts the logout activity. For the user's own profile, it
 * builds all eight tabs at once. For a friend or another user, it fetches the full profile from
 * the server. A successful fetch sets mode, privacy and PAGE_COUNT, writes the profile to the
 * local ProfileCache table and posts it on the event bus before the pager is built; on a server
 * error a cached copy is used instead. While resumed, the fragment listens for network state
 * events to show or hide the offline mask.
 */
package com.velralia.team;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.weldatro.Experimental.ExperimentalLogoutActivity_;
import com.weldatro.Global.Global;
import com.weldatro.Otto.Events.Network.EventNetworkStateChanged;
import com.weldatro.Otto.Events.Profile.EventProfile;
import com.weldatro.Otto.Otto;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.challenges.ChallengesListFragment_;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.goals.FragmentGoals_;
import com.velralia.model.Profile;
import com.velralia.model.ProfileCache;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.notifications.IBackButtonDelegate;
import com.velralia.notifications.NotificationsActivity;
import com.velralia.routes.RoutesListFragment_;
import com.velralia.trophies.TrophiesListFragment_;
import com.velralia.util.AppFontManager;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;
import com.velralia.widget.RobotoTextView;
import com.velralia.workouts.WorkoutListFragment_;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Binds the fragment_pager_with_tabs layout. The annotated fields and methods are wired by the
 * FullProfileFragment_ subclass, so instances should come from FullProfileFragment_.builder() for
 * arguments, views and the DAO to be filled in.
 */
@EFragment(R.layout.fragment_pager_with_tabs)
public class FullProfileFragment extends Fragment implements IBackButtonDelegate {
    @ViewById(R.id.pager)
    ViewPager pager;
    @ViewById(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @ViewById(R.id.mask_offline)
    RobotoTextView mask_offline;
    @Pref
    Prefs_ prefs;

    @FragmentArg
    long userId = -1;
    /**
     * Needed for anything to show: if it is null when afterViews runs, the logout activity starts
     * and no adapter is set. updateOnline replaces it with the server copy or the cached copy.
     */
    @FragmentArg
    Profile profile;
    /**
     * Holds one of the PRIVACY_* codes. It is forced to PRIVACY_ALL for MODE_MINE and recomputed
     * from the server response for other modes, then handed to the details tab.
     */
    @FragmentArg
    int privacy;
    /**
     * When true and the host is NotificationsActivity, goBack first calls the host's
     * burgerArrowTransition(false).
     */
    @FragmentArg
    boolean burgerize = false;
    String title = "";
    /**
     * The tab count reported by the adapter. 8 shows every tab in getPageTitle order; 1 keeps only
     * position 0, the general details tab. It must hold its final value before initView, because
     * getCount reads it.
     */
    int PAGE_COUNT = 8;

    /**
     * Holds one of MODE_MINE, MODE_FRIEND or MODE_OTHERS. When the profile is not the user's own,
     * it can be rewritten after the server replies.
     */
    @FragmentArg
    int mode;
    /**
     * Set to true after a successful fetch and to false on the error or failure callbacks.
     */
    boolean isProfileFromWeb = false;

    /**
     * Profiles cached by integer id. Written after each successful fetch and queried by id when a
     * fetch returns an error.
     */
    @OrmLiteDao(helper = OrmDbHelper.class, model = ProfileCache.class)
    Dao<ProfileCache, Integer> profileCacheDao;

    @AfterInject
    void afterInject() {
    }

    @AfterViews
    void afterViews() {
        // With no profile nothing can be shown, so the user is sent to logout instead.
        if (profile == null) {
            Log.d(getClass().getSimpleName(), "profile == null - starting logout");
            ExperimentalLogoutActivity_.intent(getActivity()).start();
        } else {
            // On the user's own profile everything is visible, so all tabs are built immediately
            // with no network call.
            if (mode == MODE_MINE) {
                PAGE_COUNT = 8;
                privacy = PRIVACY_ALL;
                initView();
            } else if (mode == MODE_FRIEND || mode == MODE_OTHERS) {
                // Friends and other users get no pager yet; initView runs later from
                // handleRequestResult or handleRequestError.
                updateOnline();
            }

            title = profile.getFirst_name();
        }
    }

    /**
     * Attaches a new adapter each time it is called, so PAGE_COUNT, mode, privacy and profile must
     * already be final. The tab strip is bound after the adapter is set because it reads its
     * titles from the pager's adapter.
     */
    private void initView() {
        pager.setAdapter(new SampleFragmentPagerAdapter());
        tabs.setViewPager(pager);
        tabs.setTextColorResource(android.R.color.white);

        final Typeface typeFace = AppFontManager.obtaintTypeface(getActivity(), 4);
        tabs.setTypeface(typeFace, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets option items reach this fragment, which is how the toolbar home item ends up in
        // goBack.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events reach this fragment only between onResume and onPause.
        Otto.getInstance().register(this);

        // Syncs the mask with the global state, because network events posted while the fragment
        // was paused were not delivered.
        if (Global.getStateNetwork() == Global.STATE_NETWORK_OFFLINE) {
            mask_offline.setVisibility(View.VISIBLE);
        } else {
            mask_offline.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Otto.getInstance().unregister(this);
    }

    /**
     * First posts a null EventProfile as the refreshing signal. It then requests /users/{id}, with
     * a thumbnail-size suffix built by Tools.thumbSize from the profile_big dimension.
     */
    public void updateOnline() {
        postProfile(true);
        GetRequest getDetailedProfile;
        if (profile.is_facebook) {
            getDetailedProfile = new GetRequest("/users/" + profile.getId() + Tools.thumbSize(getResources().getDimension(R.dimen.profile_big)), getActivity());
        } else {
            getDetailedProfile = new GetRequest("/users/" + profile.getId() + Tools.thumbSize(getResources().getDimension(R.dimen.profile_big)), getActivity());
        }
        spiceManager.execute(getDetailedProfile, new WeBikeResponse<Profile>(getActivity(), Profile.class) {

            @Override
            public void handleRequestResult() {
                Log.d(TAG, "handleRequestResult");
                isProfileFromWeb = true;
                //check invitations flag
                boolean invited = profile.isInvited();
                // The invited flag is carried over from the local copy because the server response
                // replaces the whole object.
                profile = getResponse();
                profile.setInvited(invited);

                // Maps the server's privacy strings to PRIVACY_* codes: BASIC becomes 1,
                // BASIC_STATS 2 and FULL 0. Any other string leaves the static field at its
                // previous value.
                switch (profile.getPrivacyFriends()) {
                    case "BASIC":
                        privacyFriends = 1;
                        break;
                    case "BASIC_STATS":
                        privacyFriends = 2;
                        break;
                    case "FULL":
                        privacyFriends = 0;
                        break;
                    default:
                        break;
                }
                switch (profile.getPrivacyOthers()) {
                    case "BASIC":
                        privacyOthers = 1;
                        break;
                    case "BASIC_STATS":
                        privacyOthers = 2;
                        break;
                    case "FULL":
                        privacyOthers = 0;
                        break;
                    default:
                        break;
                }
                log("privacyOthers: " + privacyOthers);
                log("privacyFriends: " + privacyFriends);
                log("privacyFriends: " + privacyFriends);
                // A friend who is not the signed-in user gets the friends level; everyone else
                // gets the others level. For example, a friend with privacyFriends "BASIC" gets
                // privacy 1, and below that PAGE_COUNT 1.
                if (profile.isFriend() && prefs.userId().get() != profile.getId()) {
                    mode = MODE_FRIEND;
                    privacy = privacyFriends;
                } else {
                    mode = MODE_OTHERS;
                    privacy = privacyOthers;
                }
                // Privacy 0 gives all 8 tabs, and 1 or 2 gives only the details tab. The mapping
                // above only produces 0, 1 or 2, so one branch always applies.
                if (privacy == PRIVACY_ALL) {
                    PAGE_COUNT = 8;
                } else if (privacy == PRIVACY_BASIC || privacy == PRIVACY_BASIC_STATS) {
                    PAGE_COUNT = 1;
                }

                // The fresh profile is upserted so that a later failed request for the same id can
                // fall back to it. A SQL error is only printed, and the screen is still built.
                final ProfileCache profileCache = new ProfileCache();
                profileCache.setProfile(profile);
                try {
                    profileCacheDao.createOrUpdate(profileCache);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The options menu is rebuilt because mode and profile have changed.
                getActivity().supportInvalidateOptionsMenu();
                postProfile(false);
                if (profile.isFriend()) {

                }
                initView();
            }

            @Override
            public void handleRequestError(String errorDescription) {
                Log.d(TAG, "handleRequestError");
                isProfileFromWeb = false;
                try {
                    // Looks for a cached copy with the id of the profile passed in. If there is
                    // none, the argument profile and the mode from the arguments stay in use.
                    QueryBuilder<ProfileCache, Integer> qb = profileCacheDao.queryBuilder();
                    Log.d(TAG, " profile.getId(): " + profile.getId());
                    qb.where().eq("id", profile.getId());
                    List<ProfileCache> profileCacheList = profileCacheDao.query(qb.prepare());
                    Log.d(TAG, "profileCacheList.size() " + profileCacheList.size());
                    if (profileCacheList.size() > 0) {
                        //check invitations flag
                        boolean invited = profile.isInvited();
                        profile = profileCacheList.get(0).getProfile();
                        profile.setInvited(invited);
                        // This path can only change the mode to MODE_FRIEND. privacy and
                        // PAGE_COUNT are not recomputed here, so they keep their earlier values
                        // (PAGE_COUNT is 8 unless it was set before).
                        if (profile.isFriend() && prefs.userId().get() != profile.getId()) {
                            mode = MODE_FRIEND;
                        }

                        postProfile(false);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The tabs are built whether or not a cached copy was found.
                initView();
            }

            @Override
            public void onRequestFailure(SpiceException exception) {
                super.onRequestFailure(exception);
                isProfileFromWeb = false;
                Log.d(TAG, "onRequestFailure");
            }
        });
    }

    /**
     * Posts null while a refresh is pending and the current profile once it is available. Passing
     * a null Boolean throws when it is unboxed.
     */
    public void postProfile(Boolean isRefreshing) {
        if (isRefreshing) {
            Otto.getInstance().post(new EventProfile(null));
        }
        if (!isRefreshing) {
            Otto.getInstance().post(new EventProfile(profile));
        }
    }

    @Subscribe
    public void onEventNetworkStateChanged(final EventNetworkStateChanged event) {
        // Any state other than online or offline leaves the mask as it is.
        if (event != null) {
            if (event.getState() == EventNetworkStateChanged.STATE_ONLINE) {
                mask_offline.setVisibility(View.GONE);
            } else if (event.getState() == EventNetworkStateChanged.STATE_OFFLINE) {
                mask_offline.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Serves both the toolbar home item and back presses, and synchronously pops the top entry of
     * the activity's fragment back stack.
     */
    @OptionsItem(android.R.id.home)
    void goBack() {
        if (getActivity() instanceof NotificationsActivity){
            if (burgerize) {
                ((NotificationsActivity)getActivity()).burgerArrowTransition(false);
            }
        }
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void backButtonOverlord() {
        goBack();
    }

    /**
     * Pager adapter that builds the profile tab fragments in a fixed order.
     */
    public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Uses the child fragment manager so the tab fragments belong to, and are restored with,
         * this fragment.
         */
        public SampleFragmentPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            // Read on every call, so with a value of 1 only position 0 is reachable.
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0..7 get an empty title.
            String cell = "";
            switch (position) {
                case 0:
                    cell = getString(R.string.general);
                    break;
                case 1:
                    cell = getString(R.string.activities);
                    break;
                case 2: cell = getString(R.string.wyzwania);
                    break;
                case 3:
                    cell = getString(R.string.goals);
                    break;
                case 4:
                    cell = getString(R.string.records);
                    break;
                case 5: cell = getString(R.string.routes);
                    break;
                case 6: cell = getString(R.string.friends);
                    break;
                case 7: cell = getString(R.string.trophies);
                    break;
                default:
                    break;
            }

            return cell;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                // Most tabs receive the profile only when its id differs from the signed-in userId
                // and null otherwise. For example, viewing your own profile gives the workouts tab
                // a null profile.
                case 0: return ProfileDetailsFragment_.builder().mode(mode).privacy(privacy).profile(profile).build();
                case 1: return WorkoutListFragment_.builder().mode(mode).profile(profile.getId() != prefs.userId().get() ? profile : null).build();
                // The challenges tab is passed MODE_FRIEND as its mode and this fragment's mode as
                // its privacy. Its menu is shown only on the user's own profile.
                case 2: return ChallengesListFragment_.builder().mode(MODE_FRIEND).privacy(mode).profile(profile.getId() != prefs.userId().get() ? profile : null).showMenu(profile.getId() == prefs.userId().get()).build();
                case 3: return FragmentGoals_.builder().mode(mode).profile(profile.getId() != prefs.userId().get() ? profile : null).build();
                case 4: return RecordsFragment_.builder().p(profile).build();
                case 5: return RoutesListFragment_.builder().mode(MODE_FRIEND).profile(profile.getId() != prefs.userId().get() ? profile : null).build();
                case 6: return TeamFragment_.builder().mode(mode).profile(profile).build();
                case 7: return TrophiesListFragment_.builder().mode(mode).profile(profile.getId() != prefs.userId().get() ? profile : null).build();
                default:
                    break;
            }
            // Reached only for positions outside 0..7.
            return null;
        }
    }

    public static final int MODE_MINE = 0;
    public static final int MODE_FRIEND = 1;
    public static final int MODE_OTHERS = 2;

    /**
     * These codes match the string mapping in updateOnline: FULL is 0, BASIC is 1 and BASIC_STATS
     * is 2.
     */
    public static final int PRIVACY_ALL = 0;
    public static final int PRIVACY_BASIC = 1;
    public static final int PRIVACY_BASIC_STATS = 2;

    /**
     * These fields are static, so they are shared by every instance and carry over between
     * fetches. A response with an unrecognised string keeps the value from an earlier fetch.
     */
    public static int privacyFriends = PRIVACY_ALL;
    public static int privacyOthers = PRIVACY_ALL;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        log("onActivityResult()");
        List<android.support.v4.app.Fragment> fragments = this.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (android.support.v4.app.Fragment fragment : fragments) {
                try {
                    fragment.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {}
            }
        }
    }

}
