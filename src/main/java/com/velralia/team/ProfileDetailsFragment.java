/*
 * Shows one user's profile summary and keeps it current: photo or initials, name and location,
 * friend controls, a trophies pager, the newest record, totals, the last session, favourite
 * sports, a level ring and two weekly bar charts. The profile first arrives as a fragment
 * argument. refresh() replaces it with the server copy, which it also saves in the local profile
 * cache, or, when the request reports an error, with the cached copy; each replacement re-runs
 * reloadData() to repaint the screen. The mode, privacy and burgerize arguments decide which
 * sections show and what taps do. The Otto subscription exists only between onResume and onPause.
 */
package com.velralia.team;

import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldatro.Colors.WeldatroColorsUtilities;
import com.weldatro.Otto.Events.Profile.EventProfile;
import com.weldatro.Otto.Otto;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.LastSession;
import com.velralia.model.Profile;
import com.velralia.model.ProfileCache;
import com.velralia.model.Record;
import com.velralia.model.Trophy;
import com.velralia.model.Workout;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.notifications.IBackButtonDelegate;
import com.velralia.notifications.NotificationsActivity;
import com.velralia.statistics.StatisticsActivity_;
import com.velralia.util.AppFontManager;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;
import com.velralia.view.CircleProgressView;
import com.velralia.widget.RobotoTextView;
import com.velralia.workouts.WorkoutDetailsActivity_;

import weldatro.com.view.charts.Data.BarData;
import weldatro.com.view.charts.WeldatroChartBar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_profile)
public class ProfileDetailsFragment extends Fragment implements IBackButtonDelegate, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = ProfileDetailsFragment.class.getSimpleName();
    private static final int CHART_DISTANCE = 0;
    private static final int CHART_ACTIVITIES = 1;

    /**
     * The profile being shown; refresh() callbacks replace the whole object, so code that keeps an
     * older reference would keep showing stale data.
     */
    @FragmentArg
    Profile profile;
    /**
     * In mode 0 the tiles navigate to statistics, workout details or pages of the parent pager;
     * with any other value the friends tile acts on the friendship instead. refresh() switches
     * this to 1 when the loaded profile is a friend who is not the signed-in user.
     */
    @FragmentArg
    int mode;
    /**
     * When true, afterViews() neither starts the spinner nor calls refresh(), so loading waits for
     * a pull-to-refresh or an outside call to the public refresh().
     */
    @FragmentArg
    boolean shouldRefresh;
    /**
     * Privacy 0 or 2 shows the basic statistics block and any other value hides it; value 1
     * outside mode 0 also hides the middle mask layout.
     */
    @FragmentArg
    int privacy;
    /**
     * Matters only inside NotificationsActivity: when true, going back runs that activity's
     * burger-arrow transition instead of popping the back stack.
     */
    @FragmentArg
    boolean burgerize = false;

    // Basic Info
    @ViewById(R.id.tv_name)
    TextView tvName;
    @ViewById(R.id.tv_label_friends)
    TextView tvFriendsLabel;
    @ViewById(R.id.tv_friends)
    TextView tvFriends;
    @ViewById(R.id.tv_trophies)
    TextView tvTrophies;
    @ViewById(R.id.iv_friend_remove)
    ImageView ivFriendsRemove;
    @ViewById(R.id.cp_level)
    CircleProgressView cpLevel;
    @ViewById(R.id.weldatroChart)
    WeldatroChartBar mWeldatroChartBar;
    @ViewById(R.id.weldatroChartStacked)
    WeldatroChartBar mWeldatroChartBarStacked;
    @ViewById(R.id.tv_location)
    TextView tvLocation;
    @ViewById(R.id.tv_level)
    TextView tvLevel;
    @ViewById(R.id.iv_fav1)
    ImageView ivFav1;
    @ViewById(R.id.iv_fav2)
    ImageView ivFav2;
    @ViewById(R.id.iv_fav3)
    ImageView ivFav3;

    @ViewById(R.id.view_pager_trophies)
    ViewPager pagerTrophies;
    @ViewById(R.id.vp_indicator_trophies)
    CirclePageIndicator trophiesIndicator;

    @ViewById(R.id.d_pic)
    SimpleDraweeView dPhoto;
    @ViewById(R.id.materialLetterIcon)
    MaterialLetterIcon profileIconLetter;

    @ViewById(R.id.d_last_pic)
    SimpleDraweeView dActivity;
    @ViewById(R.id.tv_last_value1)
    TextView tvActivityTime;
    @ViewById(R.id.tv_last_value2)
    TextView tvActivityDistance;
    @ViewById(R.id.tv_last_name)
    TextView tvActivityName;
    @ViewById(R.id.tv_last_activity_date)
    TextView tvActivityDate;
    @ViewById(R.id.tv_trophies_date)
    TextView tvTrophiesDate;
    @ViewById(R.id.tv_fav_sports)
    TextView tvFavText;
    @ViewById(R.id.maskMidle)
    LinearLayout layoutMaskMidle;

    @Pref
    Prefs_ prefs;

    @OrmLiteDao(helper = OrmDbHelper.class, model = ProfileCache.class)
    Dao<ProfileCache, Integer> profileCacheDao;
    @OrmLiteDao(helper = OrmDbHelper.class, model = Workout.class)
    Dao<Workout, Long> workoutDao;

    //Statistics
    @ViewById(R.id.layout_basic_stats)
    LinearLayout layoutBasicStats;
    @ViewById(R.id.statistics_d_last_pic)
    SimpleDraweeView dStatistics;
    @ViewById(R.id.statistics_tv_last_value2)
    TextView tvStatisticsDistance;
    @ViewById(R.id.statistics_tv_last_name)
    TextView tvStatisticsName;

    //Records
    @ViewById(R.id.d_last_record)
    SimpleDraweeView dRecord;
    @ViewById(R.id.tv_last_record_date)
    TextView tvRecordDate;
    @ViewById(R.id.tv_last_record_text)
    TextView tvRecordText;
    @ViewById(R.id.tv_last_record)
    TextView tvRecordValue;

    //Masks
    @ViewById(R.id.stats_mask)
    RobotoTextView tvStatisticsMask;
    @ViewById(R.id.trophies_mask)
    RobotoTextView tvTrophiesMask;
    @ViewById(R.id.activity_mask)
    RobotoTextView tvActivityMask;
    @ViewById(R.id.records_mask)
    RobotoTextView tvRecordsMask;

    WeldatroChartBar tmp;

    // SwipeRefresh
    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;

    /**
     * Set after the first successful detail fetch; from then on refresh() only stops the spinner
     * and sends nothing. Example: the first pull loads from the server and sets it true, so a
     * second pull makes no request. An error or failure resets it to false, so the next pull
     * retries.
     */
    boolean isProfileFromWeb = false;

    /**
     * Posts to the friend-delete path for the shown profile with no body; on success it shows a
     * toast and leaves the screen through goBack().
     */
    void removeFriend() {

        String url = "/friends/" + profile.getId() + "/delete";

        PostRequest removeFriend = new PostRequest(url, null, getActivity());

        spiceManager.execute(removeFriend, new WeBikeResponse<Object>(getActivity(), Object.class) {
            @Override
            public void handleRequestResult() {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.successful), Toast.LENGTH_SHORT).show();
                goBack();
            }

            @Override
            public void handleRequestError(String message) {

            }
        });

    }

    /**
     * Sends a friend invite for the shown profile; on success the friends tile is switched to the
     * invited state directly, without a reload.
     */
    void inviteFriend() {

        String url = "/users/" + profile.getId() + "/invite";

        PostRequest removeFriend = new PostRequest(url, null, getActivity());

        spiceManager.execute(removeFriend, new WeBikeResponse<Object>(getActivity(), Object.class) {
            @Override
            public void handleRequestResult() {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.successful), Toast.LENGTH_SHORT).show();
                // Marks the profile as invited and updates the row in place to the invited state.
                profile.setInvited(true);
                ivFriendsRemove.setVisibility(View.VISIBLE);
                ivFriendsRemove.setImageURI(Tools.ResourceToUri(getActivity().getApplicationContext(), R.drawable.zaproszenie_wyslane));
                tvFriends.setVisibility(View.GONE);
                tvFriendsLabel.setText(getString(R.string.invited_friend));
            }

            @Override
            public void handleRequestError(String message) {
            }
        });

    }

    @Click(R.id.layout_statistics)
    void onClick_statistics() {
        // The statistics screen receives the current profile object, so after a refresh it gets
        // the replaced copy.
        if (mode == 0) StatisticsActivity_.intent(getActivity()).p(profile).start();
    }

    @Click(R.id.layout_trophies)
    void trophiesClicked() {
        // The parent must be a FullProfileFragment, because the cast throws ClassCastException
        // otherwise; 7 is the parent pager page this tile selects.
        if (mode == 0) {
            ((FullProfileFragment) getParentFragment()).pager.setCurrentItem(7);
        }
    }

    @Click(R.id.layout_friends)
    void friendsClicked() {
        // Mode 0 selects parent pager page 6. Otherwise the tap depends on the relation: on the
        // user's own profile it only logs, a friend gets a removal confirmation, a user not yet
        // invited gets an invite, and an already invited profile ignores the tap.
        if (mode == 0) {

            ((FullProfileFragment) getParentFragment()).pager.setCurrentItem(6);

        } else {

            if (profile.getId() == prefs.userId().get()) {

                log("friendsClicked - RETURNING - profile id = profile");

            } else if (profile.isFriend()) {
                showConfirmRemoveDialog();
            } else if (!profile.isInvited()) {
                inviteFriend();
            }

        }
    }

    @Click(R.id.layout_last_workout)
    void workoutClicked() {
        if (mode == 0) {
            // Opens the locally stored workout whose id matches the last session. A missing
            // session, a null or non-positive id, no matching row or a database error all fall
            // through to parent pager page 1.
            Workout w = null;
            LastSession l = profile.getLast_session();
            if (l != null) {
                try {
                    if (l.getId() != null && l.getId() > 0)
                        w = workoutDao.queryForId(l.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
            if (w != null) {
                WorkoutDetailsActivity_.intent(getActivity()).w(w).mode(1).start();
            } else {
                ((FullProfileFragment) getParentFragment()).pager.setCurrentItem(1);
            }
        }
    }

    /**
     * Unlike the statistics, trophies and workout tiles, this one has no mode check, so it always
     * casts the parent and selects page 4.
     */
    @Click(R.id.layout_trophies_record)
    void showRecords() {
        ((FullProfileFragment) getParentFragment()).pager.setCurrentItem(4);
    }

    @AfterViews
    void afterViews() {

        // Sets the spinner's end offset to 250 pixels and alternates two grey colours while
        // refreshing.
        ptrLayout.setProgressViewOffset(false, 0, 250);
        ptrLayout.setColorSchemeResources(R.color.refresh_gray_d, R.color.refresh_gray_l, R.color.refresh_gray_d, R.color.refresh_gray_l);
        ptrLayout.setOnRefreshListener(this);
        // With no profile yet, the spinner is switched on through post() so the call runs after
        // layout; calling setRefreshing directly before the first layout can fail to show the
        // indicator.
        if (profile == null) {
            if (!shouldRefresh) ptrLayout.post(new Runnable() {
                @Override public void run() {
                    ptrLayout.setRefreshing(true);
                }
            });
        }

        if (!shouldRefresh) refresh();
    }

    @org.androidannotations.annotations.AfterInject
    void afterInject() {
        // Enables options-item routing, so the toolbar home button reaches goBack().
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration pairs with the unregister in onPause, so bus events reach onEvent only
        // while the fragment is resumed.
        Otto.getInstance().register(this);
        // When the host is NotificationsActivity, the toolbar title becomes the profile's first
        // name on the app's primary colour.
        if (getActivity() instanceof NotificationsActivity) {

            ((NotificationsActivity) getActivity()).setupToolbar(profile.getFirst_name(), getResources().getColor(R.color.app_primary));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Otto.getInstance().unregister(this);
    }

    /**
     * Repaints every section from the current profile; it runs after view injection and again
     * after each refresh result. It expects the profile, its rank, its last session and a
     * favourite-sports array of at least three entries to be present.
     */
    @AfterViews
    void reloadData() {

        if (mode != 0 && privacy == 1) {
            layoutMaskMidle.setVisibility(View.GONE);
        }

        // A photo is used only when its URL is non-empty and differs from the placeholder URL.
        // Otherwise the letter icon shows the initials of "first last", in a colour derived from
        // that same string.
        if (profile.getPhotoUrl() != null && !TextUtils.isEmpty(profile.getPhotoUrl()) && !profile.getPhotoUrl().equals("https://online.example/img/photo.missing.jpg")) {

            dPhoto.setImageURI(Uri.parse(Tools.facebookDownscalePhoto(profile.getPhotoUrl())));

            profileIconLetter.setVisibility(View.GONE);
            dPhoto.setVisibility(View.VISIBLE);

        } else {

            String tmp = profile.getFirst_name() + " " + profile.getLast_name();

            profileIconLetter.setShapeColor(WeldatroColorsUtilities.getColorForString(tmp, getActivity().getApplicationContext()));
            profileIconLetter.setInitials(true);
            profileIconLetter.setLetter(tmp);
            profileIconLetter.setLetterTypeface(AppFontManager.obtaintTypeface(getActivity().getApplicationContext(), 4));
            profileIconLetter.setVisibility(View.VISIBLE);

            dPhoto.setVisibility(View.GONE);

        }

        tvName.setText(profile.getFullName());

        // Location Space
        if (profile.getLocation() != null && !profile.getLocation().isEmpty()) {
            tvLocation.setVisibility(View.VISIBLE);
            tvLocation.setText(profile.getLocation());
        } else {
            tvLocation.setVisibility(View.GONE);
        }

        // The friends tile has four states, checked in order: own profile (shows the friend
        // count), friend (offers removal), invited (shows the invited image), and anyone else
        // (offers adding).
        if (profile.getId() == prefs.userId().get()) {
            ivFriendsRemove.setVisibility(View.GONE);
            tvFriends.setText(profile.getFriendsCount());
            tvFriendsLabel.setText(getString(R.string.all_friends));
        } else if (profile.isFriend()) {
            ivFriendsRemove.setVisibility(View.VISIBLE);
            ivFriendsRemove.setImageResource(R.drawable.usun_znajomego);
            tvFriends.setVisibility(View.GONE);
            tvFriendsLabel.setText(getString(R.string.remove_friend));
        } else if (profile.isInvited()) {
            ivFriendsRemove.setVisibility(View.VISIBLE);
            ivFriendsRemove.setImageResource(R.drawable.zaproszenie_wyslane);
            tvFriends.setVisibility(View.GONE);
            tvFriendsLabel.setText(getString(R.string.invited_friend));
        } else {
            ivFriendsRemove.setVisibility(View.VISIBLE);
            ivFriendsRemove.setImageResource(R.drawable.dodaj_znajomego);
            tvFriends.setVisibility(View.GONE);
            tvFriendsLabel.setText(getString(R.string.add_friend));
        }

        // Trophies view
        tvTrophies.setText(profile.getAchievementsCount());

        // The trophies pager and its indicator are set up only for a non-empty list. The date
        // shown is that of the first trophy, and the trophies mask is hidden only in this case.
        if (profile.getAchievements() != null && profile.getAchievements().size() != 0) {
            pagerTrophies.setAdapter(new TrophiesPagerAdapter(getChildFragmentManager(), profile.getAchievements()));
            tvTrophiesDate.setText(profile.getAchievements().get(0).getAchievedDate());
            trophiesIndicator.setViewPager(pagerTrophies);
            tvTrophiesMask.setVisibility(View.GONE);
        }

        setNewestRecord();
        setStatistics();
        setLastActivity();
        setFavSports();
        setLevel();

        if (privacy == 0 || privacy == 2) {
            layoutBasicStats.setVisibility(View.VISIBLE);
        } else {
            layoutBasicStats.setVisibility(View.GONE);
        }

        // Weekly activities feed the stacked chart and weekly distances feed the plain chart; the
        // loop only logs each activity bar.
        ArrayList<BarData> tmpActivities = profile.getActivitiesWeekly();

        mWeldatroChartBarStacked.setDataSet(tmpActivities);

        ArrayList<BarData> tmp = profile.getDistanceWeekly();

        for (int i = 0; i < tmpActivities.size(); i++) {
            log("getActivitiesWeekly() value: " + tmpActivities.get(i).getValue() + "  percent: " + tmpActivities.get(i).getPercentage() + " date: " + tmpActivities.get(i).getDate());
        }

        mWeldatroChartBar.setDataSet(tmp);
    }

    private void setLevel() {
        // Draws the level ring with radius 100, filled to the rank's level percentage.
        cpLevel.setRadius(100, profile.getRank().getLevelPercentage());
        tvLevel.setText(profile.getRank().getLevel());

    }

    private void setFavSports() {

        // Each of the first three entries is used as a drawable resource id, and 0 hides that
        // slot. Example: an array {idA, 0, 0} shows only the first icon.
        ivFav1.setVisibility(profile.getFavSports()[0] == 0 ? View.GONE : View.VISIBLE);
        ivFav2.setVisibility(profile.getFavSports()[1] == 0 ? View.GONE : View.VISIBLE);
        ivFav3.setVisibility(profile.getFavSports()[2] == 0 ? View.GONE : View.VISIBLE);

        ivFav1.setImageResource(profile.getFavSports()[0]);
        ivFav2.setImageResource(profile.getFavSports()[1]);
        ivFav3.setImageResource(profile.getFavSports()[2]);

    }

    private void setStatistics() {
        Log.d(TAG, "setStatistics - START");
        // A null statistics object leaves the tile untouched, and zero activities keeps the mask
        // over it. Otherwise the total distance shows with "km" appended, and the label is
        // lower-cased with its line breaks turned into spaces.
        if (profile.getStatistics() != null) {

            if (profile.getStatistics().getTotalActivities() > 0) {

                tvStatisticsMask.setVisibility(View.GONE);
                dStatistics.getHierarchy().setPlaceholderImage(R.drawable.distance);
                tvStatisticsDistance.setText(profile.getStatistics().getTotalDistance() + "km");
                tvStatisticsName.setText(getString(R.string.statistics_total_distance).toLowerCase().replace("\n", " "));

            } else {
                tvStatisticsMask.setVisibility(View.VISIBLE);
            }

            Log.d(TAG, "setStatistics - " + profile.getStatistics().getTotalDistance());
        }
    }

    private void setLastActivity() {

        // A session with a null id clears the four texts and leaves the activity mask as it is;
        // only a session with an id hides the mask.
        LastSession l = profile.getLast_session();

        if (l.getId() == null) {
            tvActivityDistance.setText("");
            tvActivityName.setText("");
            tvActivityTime.setText("");
            tvActivityDate.setText("");
        } else {
            tvActivityMask.setVisibility(View.GONE);
            dActivity.getHierarchy().setPlaceholderImage(l.getImage());
            tvActivityDistance.setText(l.getDistance());
            tvActivityTime.setText(l.getDuration());
            tvActivityName.setText(l.getName());
            tvActivityDate.setText(l.getDate());
        }
    }

    private void setNewestRecord() {

        // Only the text before the first space of the record date is shown; for example, a date "A
        // B" displays as "A".
        Record record = profile.getNewestRecord();

        if (record == null) {
            tvRecordText.setText("");
            tvRecordDate.setText("");
            tvRecordValue.setText("");
        } else {
            tvRecordsMask.setVisibility(View.GONE);
            dRecord.getHierarchy().setPlaceholderImage(record.getImage());
            tvRecordDate.setText(record.getDate().split(" ")[0]);
            tvRecordText.setText(record.getName());
            tvRecordValue.setText(record.getFormattedValue());
        }

    }

    /**
     * Builds one TrophyLastFragment per position on demand. The page count is captured in the
     * constructor, so later changes to the list do not change the number of pages.
     */
    private class TrophiesPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Trophy> trophies;
        private int pages;

        public TrophiesPagerAdapter(FragmentManager fm, List<Trophy> trophies) {
            super(fm);
            this.trophies = trophies;
            this.pages = trophies.size();
        }

        @Override
        public Fragment getItem(int position) {
            return TrophyLastFragment_.builder().t(trophies.get(position)).build();
        }

        @Override
        public int getCount() {
            return this.pages;
        }
    }

    @OptionsItem(android.R.id.home)
    void goBack() {
        // Outside that case it pops the activity's fragment back stack immediately, which removes
        // this screen at once.
        if (burgerize && getActivity() instanceof NotificationsActivity) ((NotificationsActivity) getActivity()).burgerArrowTransition(false);
        else getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void backButtonOverlord() {
        goBack();
    }

    public void refresh() {

        if (profile == null) ptrLayout.setRefreshing(false);
        else {

            GetRequest getDetailedProfile;
            if (profile.is_facebook) {
                // The request path is the user id followed by a thumbnail size taken from the big
                // profile dimension.
                getDetailedProfile = new GetRequest("/users/" + profile.getId() + Tools.thumbSize(getResources().getDimension(R.dimen.profile_big)), getActivity());
            } else {
                getDetailedProfile = new GetRequest("/users/" + profile.getId() + Tools.thumbSize(getResources().getDimension(R.dimen.profile_big)), getActivity());
            }

            if (isProfileFromWeb) {
                ptrLayout.setRefreshing(false);
            } else {
                ptrLayout.setRefreshing(true);

                spiceManager.execute(getDetailedProfile, new WeBikeResponse<Profile>(getActivity(), Profile.class) {
                    @Override
                    public void handleRequestResult() {
                        Log.d(TAG, "handleRequestResult");
                        isProfileFromWeb = true;
                        // The server copy replaces the argument profile, so the invited flag that
                        // inviteFriend() set locally is carried over by hand.
                        boolean invited = profile.isInvited();
                        profile = getResponse();
                        profile.setInvited(invited);

                        // A friend who is not the signed-in user switches the tiles out of mode 0,
                        // so the friends tile now acts on the friendship.
                        if(profile.isFriend()) {
                            if(prefs.userId().get() != profile.getId()) mode = 1;
                        }

                        // Stores the fresh profile in the cache that the error path reads; an
                        // SQLException is only printed, and the screen still updates.
                        ProfileCache profileCache = new ProfileCache();
                        profileCache.setProfile(profile);
                        try {
                            profileCacheDao.createOrUpdate(profileCache);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // Rebuilds the options menu for the replaced profile before the screen is
                        // repainted.
                        getActivity().supportInvalidateOptionsMenu();
                        ptrLayout.setRefreshing(false);
                        reloadData();
                    }

                    @Override
                    public void handleRequestError(String message) {
                        Log.d(TAG, "handleRequestError");
                        isProfileFromWeb = false;

                        ptrLayout.setRefreshing(false);
                        // Fall back to the cached copy of this profile
                        try {
                            // Looks up cached rows whose id column equals the profile id. The
                            // first match replaces the profile, with the same invited carry-over
                            // and mode rule; with no match the current profile stays on screen.
                            QueryBuilder<ProfileCache, Integer> qb = profileCacheDao.queryBuilder();
                            Log.d(TAG, " profile.getId(): " + profile.getId());
                            qb.where().eq("id", profile.getId());
                            PreparedQuery<ProfileCache> pq = qb.prepare();

                            List<ProfileCache> profileCacheList = profileCacheDao.query(pq);
                            Log.d(TAG, "profileCacheList.size() " + profileCacheList.size());
                            if (profileCacheList.size() > 0) {
                                boolean invited = profile.isInvited();
                                profile = profileCacheList.get(0).getProfile();
                                profile.setInvited(invited);

                                if(profile.isFriend()) {
                                    if(prefs.userId().get() != profile.getId()) mode = 1;
                                }

                                reloadData();
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            ptrLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // A transport-level failure only resets the fetched flag and stops the
                        // spinner; the cache is not consulted here.
                        super.onRequestFailure(spiceException);
                        isProfileFromWeb = false;
                        ptrLayout.setRefreshing(false);
                        Log.d(TAG, "onRequestFailure");
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh");
        refresh();
    }

    @Subscribe
    public void onEvent(EventProfile event) {
        if (event.getP() == null) {
        }
    }

    void showConfirmRemoveDialog() {

        // The positive button removes the friend and then dismisses the dialog; the negative
        // button or a cancel closes it without sending a request.
        new MaterialDialog.Builder(getActivity()).title(getString(R.string.remove_friend).toUpperCase()).content(R.string.are_you_sure_remove_friend) // message body
            .cancelable(true).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    removeFriend();
                    dialog.dismiss();
                }
            }).positiveText(R.string.yes_remove_friend).negativeText(R.string.cancel).show();
    }
}
