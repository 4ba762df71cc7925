/*
 * Builds the navigation drawer's content and ties it to the host activity's drawer and action bar.
 * After the views bind, it loads the user's profile from the server, shows the pending-news count
 * already stored in preferences, and starts a request that writes a fresh count back into those
 * preferences; a preference listener then repaints the badge. On resume it reloads the profile
 * from the local database while updateUserDetails is set, and a broadcast receiver sets that flag
 * again when the profile changes. The host must call setUp with its DrawerLayout before the
 * drawer-state, menu and configuration methods can work.
 */
package com.velralia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldatro.Colors.WeldatroColorsUtilities;
import com.weldatro.Otto.Events.Location.EventLocationDebugOverlay;
import com.weldatro.Otto.Otto;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.info.HelpActivity_;
import com.velralia.info.RacksActivity_;
import com.velralia.model.Profile;
import com.velralia.model.Wall;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.GetUserProfileRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.notifications.NotificationsActivity;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.notifications.NotificationsCount;
import com.velralia.settings.SettingsActivity_;
import com.velralia.util.AppFontManager;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;
import com.velralia.widget.RobotoTextView;

import java.lang.reflect.Type;
import java.sql.SQLException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_navigation)
public class NavigationDrawerFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @ViewById(R.id.d_pic)
    SimpleDraweeView profileIcon;

    @ViewById(R.id.tv_park_bike)
    View layoutRacks;

    @ViewById(R.id.tv_name)
    TextView tvName;
    
    @ViewById(R.id.btnDebug)
    Button btnDebug;

    /**
     * Latest profile shown in the header, written both by the server response in afterViews and by
     * the database read in onResume, and handed to the settings screen; it is null until one of
     * them has produced a profile.
     */
    Profile p = null;

    @ViewById(R.id.materialLetterIcon)
    MaterialLetterIcon profileIconLetter;

    @ViewById(R.id.tv_news_count)
    RobotoTextView tvNewsCount;


    @Click(R.id.tv_my_profile)
    void profileClicked(){
        // Inside NotificationsActivity the screen is switched in place; from any other host a new
        // NotificationsActivity is launched with fragmentToOpen 4 so that instance opens the
        // matching screen.
        if (getActivity() instanceof NotificationsActivity){
            ((NotificationsActivity)getActivity()).showMyProfile();
        } else {
            NotificationsActivity_.intent(this).fragmentToOpen(4).start();
        }
    }


    @Click(R.id.btn_start_workout)
    void startNewWorkout(){
        // Closes the drawer first so it does not stay open over the new workout screen; before
        // setUp isDrawerOpen returns false and this step is skipped.
        if (isDrawerOpen())
            mDrawerLayout.closeDrawers();

        if (getActivity() instanceof NotificationsActivity){
            ((NotificationsActivity)getActivity()).showStartNewActivity(null);
        } else {
            // Outside NotificationsActivity a new workout goes through StartScreenActivity rather
            // than an in-place switch.
            StartScreenActivity_.intent(this).start();
        }
    }

    @Click(R.id.tv_settings)
    void showSettings(){
        // Passes the cached profile p, which is still null if neither profile load has finished.
        SettingsActivity_.intent(getActivity()).p(p).start();
    }

    @Click(R.id.help)
    void helpMenu(){
        // FLAG_ACTIVITY_NEW_TASK asks Android to start the help screen as a new task instead of on
        // top of the current one.
        HelpActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    }

    @Click(R.id.layout_challenges)
    void discoverChallenges(){
        // Same in-place-or-launch pattern as profileClicked, with fragmentToOpen 3.
        if (getActivity() instanceof NotificationsActivity){
            ((NotificationsActivity)getActivity()).showChallenges();
        } else {
            NotificationsActivity_.intent(this).fragmentToOpen(3).start();
        }
    }

    @Click(R.id.layout_routes)
    void discoverRoutes(){
        // Same pattern, with fragmentToOpen 2.
        if (getActivity() instanceof NotificationsActivity){
            ((NotificationsActivity)getActivity()).showDiscoverRoutesMap();
        } else {
            NotificationsActivity_.intent(this).fragmentToOpen(2).start();
        }
    }
    
    @Click(R.id.tv_park_bike)
    void bikeRacks() {
        // The view bound to this click is hidden in afterViews, so this runs only if that view is
        // made visible again.
        RacksActivity_.intent(this)
            .start();        
    }

    @Click(R.id.layout_news)
    void whatsNew(){
        if (getActivity() instanceof NotificationsActivity){
            ((NotificationsActivity)getActivity()).showNotificationsListFragment();
        } else {
            // No fragmentToOpen is passed here, so the launched NotificationsActivity opens with
            // whatever screen it uses by default.
            NotificationsActivity_.intent(this).start();
        }
    }

    @Click(R.id.layout_meet_peoples)
    void meetNewPeople(){
        if (getActivity() instanceof NotificationsActivity){
            ((NotificationsActivity)getActivity()).showMeetNewPeopleFragment();
        } else {
            // Same pattern, with fragmentToOpen 1.
            NotificationsActivity_.intent(this).fragmentToOpen(1).start();
        }
    }


    @Pref
    Prefs_ prefs;

    @OrmLiteDao(helper = OrmDbHelper.class, model = Profile.class)
    Dao<Profile, Long> profileDao;

    @OrmLiteDao(helper = OrmDbHelper.class, model = Wall.class)
    Dao<Wall, Long> wallDao;
    
    @Click(R.id.btnDebug)
    void onClick_Debug() {
        // Posts on the shared Otto bus, so any subscriber to this event type reacts; the value 300
        // is passed through unchanged.
        Otto.getInstance().post(new EventLocationDebugOverlay(300));
    }

    @SuppressWarnings("deprecation")
	@AfterViews
    void afterViews(){

        // Both branches hide the debug button, so it is not visible after the views bind.
        if ("webike".equals("partnerExperimental")) { 
            if (!"release".equals("release")){
            }
            btnDebug.setVisibility(View.GONE);
        } else {
            btnDebug.setVisibility(View.GONE);
        }
        
        layoutRacks.setVisibility(View.GONE);

        // Requests the profile from the server; the result replaces p and repaints the header,
        // while errors are ignored so the header keeps what onResume loaded from the database.
        // Whichever of the two finishes last decides what is shown.
        spiceManager.execute(new GetUserProfileRequest(getActivity()), new WeBikeResponse<Profile>(getActivity(), Profile.class) {
            @Override
            public void handleRequestResult() {
                tvName.setText(getResponse().getFirst_name());

                p = getResponse();

               // if profile photo is available show it
                if (p.getPhotoUrl() != null && !TextUtils.isEmpty(p.getPhotoUrl()) && !p.getPhotoUrl().equals("https://online.bikeshare.example/img/photo.missing.jpg")){
                    // The photo view is used only when the URL is non-empty and differs from the
                    // fixed address compared above; the letter icon is hidden so just one of the
                    // two views shows.
                    profileIcon.setVisibility(View.VISIBLE);
                    profileIconLetter.setVisibility(View.GONE);
                    // The URL is rewritten by a Tools helper before parsing, and the drawee view
                    // loads the image from the resulting URI.
                    profileIcon.setImageURI(Uri.parse(Tools.facebookDownscalePhoto(p.getPhotoUrl())));
                }else {  // show inicials
                    profileIconLetter.setVisibility(View.VISIBLE);
                    profileIcon.setVisibility(View.GONE);
                    // Colour and letter both come from the same "first last" string, so they
                    // change only when the name changes.
                    profileIconLetter.setShapeColor(WeldatroColorsUtilities.getColorForString(p.getFirst_name() + " " + p.getLast_name(), getActivity()));
                    profileIconLetter.setLetter(p.getFirst_name() + " " + p.getLast_name());
                    profileIconLetter.setLetterTypeface(AppFontManager.obtaintTypeface(getActivity().getApplicationContext(), 4));
                }
            }

            @Override
            public void handleRequestError(String errorMessage){
                
            }
        });

        // Shows the count stored earlier right away; appending an empty string turns the stored
        // number into text, for example 3 becomes "3".
        tvNewsCount.setText(prefs.whatsNewPendingNumber().get() + "");

        // The listener is registered just below, after this call; the response arrives later
        // through the request callback, so the write it makes is still seen by the listener.
        updateOnline();

        // From here on, any write to the count, such as the one in updateOnline, repaints the
        // badge; removed again in onDestroyView.
        prefs.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(getClass().getSimpleName(), "onSharedPreferenceChanged() " + key);

        // Only the news-count key updates the view; other preference changes are just logged.
        if (key.equals("whatsNewPendingNumber")){
            tvNewsCount.setText(prefs.whatsNewPendingNumber().get() + "");
        }
    }

    /*
     * Fetches the number of pending notifications for the user and stores it in the preferences.
     */
    private void updateOnline(){
        // The path restricts the count to the listed notification types.
        String url = "/users/notifications/count/types:CHALLENGE_INVITATION,TEAM_INVITATION,CHALLENGE_JOIN_REQUEST,CHALLENGE_JOIN_RESPONSE,CHALLENGE_AUTO_JOIN,CHALLENGE_COMPLETED,ACHIEVEMENT_GAINED,RECORD,APP_ACTION";

        GetRequest getNotifications = new GetRequest(url, getActivity());
        // The anonymous TypeToken subclass captures NotificationsCount as a reflective Type for
        // parsing the response.
        Type listType = new TypeToken<NotificationsCount>(){}.getType();

        spiceManager.execute(getNotifications, new WeBikeResponse<NotificationsCount>(getActivity(), listType) {
            @Override
            public void handleRequestResult() {
                Log.d(getClass().getSimpleName(), "XXXX : " + getResponse().getCount());
                if (getResponse().getCount() == 0){
                }

                // Storing the count triggers onSharedPreferenceChanged, which updates tvNewsCount;
                // on error or failure the stored count stays as it was.
                prefs.whatsNewPendingNumber().put(getResponse().getCount());
            }

            @Override
            public void handleRequestError(String errorMessage){
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
            }
        });
    }

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Both are set only by setUp and stay null until then, which isDrawerOpen and
     * onCreateOptionsMenu check for.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    private int pickedItem;


    public NavigationDrawerFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Makes the fragment take part in the options menu, so onCreateOptionsMenu and
        // onOptionsItemSelected are called for it.
        setHasOptionsMenu(true);
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied a DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The drawer pane is looked up by id in the activity, so the fragment must already be
        // attached when setUp runs.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(null, Gravity.START);

        // ActionBarDrawerToggle ties together the the proper interactions between the navigation drawer and the action bar app icon.
        ActionBar actionBar = getActionBar();
        // Enabling the home button lets the toggle's indicator show and routes home presses to
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The two string resources are the accessibility descriptions for the open and close
        // actions.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.search, R.string.end) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity would
                // be null, so the menu refresh is skipped then.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // syncState matches the indicator to the drawer's restored open or closed state
                // once the layout pass has run.
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle as listener makes its open and close overrides above run on every
        // drawer change.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Depends on setUp having created mDrawerToggle.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            // Only switches the action bar to standard navigation mode; no menu items are added
            // here.
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume the home press to open or close the drawer; any other item falls
        // through. Depends on setUp having created mDrawerToggle.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Per the navigation drawer design guidelines, updates the action bar to show the global app
     * 'context', rather than just what's in the current screen.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private ActionBar getActionBar() {
        // Requires the host to be an AppCompatActivity; getSupportActionBar returns null when the
        // theme has no action bar.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public ActionBarDrawerToggle getmDrawerToggle(){
        return mDrawerToggle;
    }

    public DrawerLayout getmDrawerLayout(){
        return mDrawerLayout;
    }

    /**
     * Starts true so the first onResume loads the profile; cleared once a profile is found and set
     * again by ProfileRefreshReceiver.
     */
    private boolean updateUserDetails = true;


    @Override
    public void onResume() {
        super.onResume();

        // get profile
        if (updateUserDetails) {
            try {
                // Reads the stored profile keyed by the saved user id; if no row matches, p
                // becomes null and the flag stays set, so the next resume tries again, while on
                // SQLException p keeps its previous value.
                p = profileDao.queryForId(prefs.userId().get());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (p != null) {
               // if profile photo is available show it
                if (p.getPhotoUrl() != null && !TextUtils.isEmpty(p.getPhotoUrl()) && !p.getPhotoUrl().equals("https://online.bikeshare.example/img/photo.missing.jpg")){
                    profileIcon.setVisibility(View.VISIBLE);
                    profileIconLetter.setVisibility(View.GONE);
                    profileIcon.setImageURI(Uri.parse(Tools.facebookDownscalePhoto(p.getPhotoUrl())));
                }else {  // show inicials
                    profileIconLetter.setVisibility(View.VISIBLE);
                    profileIcon.setVisibility(View.GONE);
                    profileIconLetter.setShapeColor(WeldatroColorsUtilities.getColorForString(p.getFirst_name() + " " + p.getLast_name(), getActivity()));
                    profileIconLetter.setLetter(p.getFirst_name() + " " + p.getLast_name());
                    profileIconLetter.setLetterTypeface(AppFontManager.obtaintTypeface(getActivity().getApplicationContext(), 4));
                }

                tvName.setText(p.getFirst_name());

                updateUserDetails = false;
            }
        }

        // The previous receiver is removed before a new one replaces it, so repeated resumes keep
        // one registration; an exception from a receiver no longer registered is swallowed.
        if (profileRefreshReceiver != null){
            try {
                getActivity().unregisterReceiver(profileRefreshReceiver);
            } catch (Exception e){

            }
        }
        profileRefreshReceiver = new ProfileRefreshReceiver();

        // Stays registered across pauses and is removed only in onDestroy, so a profile update
        // made on another screen still marks the header for reload.
        getActivity().registerReceiver(profileRefreshReceiver, new IntentFilter("com.velralia.Settings.PROFILE_UPDATED"));
    }



    private ProfileRefreshReceiver profileRefreshReceiver;

    @Override
    public void onDestroyView() {
        // Pairs with the registration in afterViews, which runs each time the view is created.
        prefs.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (profileRefreshReceiver != null){
            getActivity().unregisterReceiver(profileRefreshReceiver);
        }
    }

    public class ProfileRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only sets the flag; the header is redrawn on the next onResume, not at once.
            updateUserDetails = true;
        }
    }
}
