/*
 * Hosts a workout tracking screen: a two-page pager with the counter fragment at position 0 and
 * the map counter fragment at position 1. It drives the workout through request events posted on
 * the shared Otto bus instead of direct calls. onCreate posts a start request whose code depends
 * on whether a Timer to resume arrived as an extra, and onResume, onDestroy and back presses post
 * further codes. Page changes post a visibility event. Both fragments are built in afterViews, and
 * the adapter hands them out by position.
 */
package com.velralia.tracker;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldatro.Otto.EventStreamingRequest;
import com.weldatro.Otto.Events.Location.DataPoi;
import com.weldatro.Otto.Events.Location.EventAddPoi;
import com.weldatro.Otto.Events.Visibility.EventVisibilityWorkoutMap;
import com.weldatro.Otto.Events.Workout.EventWorkoutRequest;
import com.weldatro.Otto.Otto;
import com.google.android.gms.analytics.HitBuilders;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.custom.Activity;
import com.velralia.model.Route;
import com.velralia.util.PhotoHelper;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;
import com.velralia.widget.dialogs.CustomDialog;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity (R.layout.activity_tracking)
public class TrackingActivity extends Activity
        implements ViewPager.OnPageChangeListener {

    private static final String TAG = TrackingActivity.class.getSimpleName();

    @Extra Route routeToTrack;
    @Extra int mode;

    // Static so that setMapAsCurrentItem can switch pages without an activity reference; it holds
    // the pager bound most recently.
    @ViewById (R.id.pager)
    static ViewPager mViewPager;

    TrackingPagerAdapter mSectionsPagerAdapter;

    @InstanceState
    boolean nightMode;

    @Pref
    Prefs_ prefs;

    // Chooses which end-of-workout dialog onBackPressed shows.
    private boolean limitMinimalLenght = false;

    @Extra int countdown;
    @Extra Timer resumeTimer;
    @Extra boolean forceStop;
    Timer mTimer;
    private int currentCountdown = 0;
    CustomDialog endDialog = null;
    private boolean Debug = true;


    private Location mLocation;
    private CounterFragment counterFragment;
    private CounterMapFragment counterMapFragment;


    private boolean mBound;
    private IUpdateCounter mUpdateCounter;
    private BroadcastReceiver receiver;

    // Page indices that match the positions used by TrackingPagerAdapter.
    public static final int COUTER = 0;
    public static final int MAP = 1;

    // Runs before the layout is inflated, which is when setTheme must be called for the theme to
    // apply. The instance-state nightMode flag selects the night or day theme. Both fragment
    // fields are reset so that afterViews builds fresh ones.
    @AfterInject
    void afterInject() {
        setTheme(nightMode? R.style.MaterialTheme_Night : R.style.MaterialTheme_Day);
        counterMapFragment = null;
        counterFragment = null;
    }

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log("onCreate()");
        // A non-null resumeTimer extra selects request code 300 instead of 200; subscribers on the
        // bus act on the code.
        if (resumeTimer != null){
            log("resumeTimer != null - requesting REQUEST_START_CONTINUE");
            Otto.getInstance().post(new EventWorkoutRequest(300));
        }else {
            log("resumeTimer == null - requesting REQUEST_START");
            Otto.getInstance().post(new EventWorkoutRequest(200));
        }
        // The keep-screen-on flag holds only while this window is visible, and only when the
        // workoutKeepScreenOn preference is set.
        if (prefs.workoutKeepScreenOn().get()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @AfterViews
    void afterViews() {

        mSectionsPagerAdapter = new TrackingPagerAdapter(getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(this);


        // getItem returns this field as it is for position 1, so it is built here with the route
        // extra as its argument.
        if (counterMapFragment == null)  {
            counterMapFragment = CounterMapFragment_.builder()
                    .routeToTrack(routeToTrack)
                    .build();
        }

        if (counterFragment == null){
            counterFragment = CounterFragment_.builder().build();
        }
    }

    // Smoothly scrolls to page 1; the page change then reaches onPageSelected, which posts the
    // visibility event.
    public static void setMapAsCurrentItem (){
        mViewPager.setCurrentItem(1, true);
    }




    // A photo taken for request 1321 is turned into a file path and posted as a POI with an empty
    // first field; a cancelled camera adds nothing.
    @OnActivityResult (1321)
    void onResult (int resultCode, Intent data){
        if (resultCode != RESULT_OK) {
            return;
        }
        PhotoHelper photoHelper = new PhotoHelper(TrackingActivity.this);
        String path = photoHelper.getPath(data);
        DataPoi dataPoi = new DataPoi("", path);
        Otto.getInstance().post(new EventAddPoi(dataPoi));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Reads forceStop from the new intent, defaulting to false. It then removes the extra from
        // getIntent(), which onNewIntent does not replace.
        if (intent.getExtras() != null){
            forceStop = intent.getExtras().getBoolean("forceStop", false);
            getIntent().removeExtra("forceStop");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume()");
        // Posts request code -100 on every resume, including the first one after onCreate's start
        // request.
        Otto.getInstance().post(new EventWorkoutRequest(-100));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("onDestroy()");
        // Posts a streaming request with code -400 once the activity is being destroyed.
        Otto.getInstance().post(new EventStreamingRequest(-400));
    }

    @Override
    protected void onPause() {
        log("onPause()");
        super.onPause();
    }

    // Logs only while the Debug field is true.
    private void log (String s){
        if (Debug) Log.d(TAG, s) ;
    }

    @Override
    public void onBackPressed() {
        log("onBackPressed()");
        // With no workout in progress, as reported by a static flag on CounterFragment, back posts
        // request 600 and closes the screen at once. Otherwise a dialog posts 600 only from its
        // positive button and does not finish the activity here.
        if (!CounterFragment.isWorkoutInProgress){
            Otto.getInstance().post(new EventWorkoutRequest(600));
            finish();
        }else {
            if (limitMinimalLenght) {
                // The short-workout dialog appears only when a timer exists and its distance is
                // under 100; in any other case back does nothing on this branch.
                if (mTimer != null && mTimer.getDistance() < 100) {
                    new MaterialDialog.Builder(getApplicationContext())
                            .title(R.string.activity_end_short_title)
                            .content(R.string.activity_end_short_text)
                            .positiveText(R.string.end)
                            .negativeText(R.string.resume)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // An analytics event is sent before request 600 is posted, so
                                    // the discard is recorded even though the same code ends the
                                    // workout.
                                    WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("app_flow")
                                            .setAction("discard_activity")
                                            .build());
                                    Otto.getInstance().post(new EventWorkoutRequest(600));
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                }
                            })
                            .show();
                }
            } else {
                      new MaterialDialog.Builder(this)
                              .title(R.string.activity_end_title)
                              .content(R.string.activity_end_text)
                              .positiveText(android.R.string.yes)
                              .negativeText(android.R.string.no)
                              .callback(new MaterialDialog.ButtonCallback() {
                                  @Override
                                  public void onPositive(MaterialDialog dialog) {
                                     Otto.getInstance().post(new EventWorkoutRequest(600));
                                  }

                                  @Override
                                  public void onNegative(MaterialDialog dialog) {

                                  }
                              })
                              .show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // On the map page, home returns to the counter page and consumes the event; on
                // page 0 it falls through to the superclass.
                if (mViewPager.getCurrentItem() == 1){
                    mViewPager.setCurrentItem(0);
                    return true;
                }else return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class TrackingPagerAdapter extends FragmentPagerAdapter  {
        public TrackingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 1 returns the map fragment built in afterViews. Every other position returns
         * the counter fragment, building it first if it is still null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f;
            switch (position) {
                case 1:
                    f = counterMapFragment;
                    break;
                default:
                    if (counterFragment == null) {
                        counterFragment = CounterFragment_.builder().build();
                    }
                    f = counterFragment;
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            // The page count is fixed at two, matching the two cases in getItem.
            return 2;
        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }


    @Override
    public void onPageSelected(int i) {
        log("onPageSelected: " + i);
        // Posts visibility code 2 when page 0 is selected and code 1 for page 1.
        if(i==0) {
            Otto.getInstance().post(new EventVisibilityWorkoutMap(2));
        } else{
            Otto.getInstance().post(new EventVisibilityWorkoutMap(1));
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}
