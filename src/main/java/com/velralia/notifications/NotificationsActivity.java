/*
 * Runs the signed-in home screen. It checks the stored user id and loads that profile from the
 * local database, or sends the user to login if either is missing. It plays a logo reveal and fade
 * over the content, then sets up the navigation drawer and opens one fragment in the container,
 * chosen by the fragmentToOpen extra. The show methods each replace the container fragment,
 * recolor the toolbar and animate the drawer icon between burger and arrow; the burgerize flag is
 * shared between them, some fragment arguments and onBackStackChanged. Profile downloads use a
 * SpiceManager that runs from onStart to onStop, and activity results reach fragments through Otto
 * after a delay.
 */
package com.velralia.notifications;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.weldatro.Otto.Events.Lifecycle.DataResult;
import com.weldatro.Otto.Events.Lifecycle.EventOnNestedActivityResult;
import com.weldatro.Otto.Otto;
import com.j256.ormlite.dao.Dao;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.challenges.ChallengesDiscoverFragment_;
import com.velralia.db.OrmDbHelper;
import com.velralia.interfaces.IToolbarHelper;
import com.velralia.login.LoginActivity_;
import com.velralia.main.NavigationDrawerFragment;
import com.velralia.main.StartScreenFragment_;
import com.velralia.meetnewpeople.MeetNewPeopleMapFragment_;
import com.velralia.model.Profile;
import com.velralia.model.Route;
import com.velralia.network.SyncService_;
import com.velralia.network.UpdateService_;
import com.velralia.network.WeBikeSpiceService;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.routes.RoutesFinderMapFragment_;
import com.velralia.team.FullProfileFragment_;
import com.velralia.util.Prefs_;
import com.velralia.util.ProfileUtilities;
import com.velralia.util.Tools;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * AndroidAnnotations generates the NotificationsActivity_ subclass, which inflates this layout and
 * fills the annotated views, preferences, DAO and extras before afterViews runs.
 */
@EActivity(R.layout.activity_notifications)
public class NotificationsActivity extends AppCompatActivity implements IToolbarHelper, Animation.AnimationListener, FragmentManager.OnBackStackChangedListener {

	public static final String TAG = "NotificationsActivity";
	@ViewById(R.id.my_toolbar)
	Toolbar mToolbar;
	@ViewById(R.id.my_toolbar_title)
	TextView mToolbarTitle;
	@ViewById(R.id.iv_logo)
	ImageView ivLogo;
	@ViewById(R.id.revealView)
	LinearLayout revealView;
	/**
	 * Looked up by the stored user id in afterViews; queryForId takes an int, so the long
	 * preference is narrowed first.
	 */
	@OrmLiteDao(helper = OrmDbHelper.class, model = Profile.class)
	Dao<Profile, Integer> profileDao;

	@Pref
	Prefs_ prefs;

	/**
	 * Handed once to the start screen fragment, then cleared by showStartNewActivity so a later
	 * return to that screen starts without it.
	 */
	@Extra
	Route routeToTrack;

	/**
	 * Read in init: 0 or a negative value opens the start screen, a matched positive code opens
	 * that screen, and any other positive value opens nothing beyond the drawer and toolbar setup.
	 */
	@Extra
	int fragmentToOpen = FRAGMENT_WHATS_NEW;

	/**
	 * Passed as the "burgerize" argument to the routes and challenges fragments;
	 * onBackStackChanged clears it on the first back stack change after it is set.
	 */
	@Extra
	boolean burgerize = true;

	/**
	 * Both are taken from the navigation drawer fragment in init and are null until then, so every
	 * show method and burgerArrowTransition must run after init.
	 */
	private ActionBarDrawerToggle mToggle;
	private DrawerLayout mDrawerLayout;

	/**
	 * The count of back presses made within the current 15 second window; back_pressed is static,
	 * so the time of the last press is shared by every instance.
	 */
	private int numberOfBackPressed;
	private static long back_pressed;

	String oldTitle;
	int oldColor;
	String curentTitle;
	int curentColor;

	/**
	 * Both splash paths end with this fade, and its listener is this activity, whose
	 * onAnimationEnd hides the splash views.
	 */
	Animation animFadeOut;

	/**
	 * Set in onAfterInject; the reveal waits until at least timeToWait milliseconds have passed
	 * since then.
	 */
	long timeOfCreation = 0L;
	long timeCurrent = 0L;
	long timeToWait = 800L;

	/**
	 * Codes for fragmentToOpen and burgerize(b, toOpen); only init handles
	 * FRAGMENT_WHATS_NEW_open, and neither switch has a case for FRAGMENT_WHATS_NEW.
	 */
	public static final int FRAGMENT_WHATS_NEW = 0;
	public static final int FRAGMENT_MEET_NEW_PEOPLE = 1;
	public static final int FRAGMENT_DISCOVER_ROUTES = 2;
	public static final int FRAGMENT_CHALLENGES = 3;
	public static final int FRAGMENT_MY_PROFILE = 4;
	public static final int FRAGMENT_NEW_ACTIVITY = 5;
	public static final int FRAGMENT_WHATS_NEW_open = 100;

	/**
	 * Bound to WeBikeSpiceService; requests run only between spiceManager.start in onStart and
	 * shouldStop in onStop.
	 */
	protected SpiceManager spiceManager = new SpiceManager(WeBikeSpiceService.class);

	private KillSwitchReceiver killReceiver;

	/**
	 * Cached after the first successful lookup; userId of -1 means no lookup has happened yet, so
	 * later calls to afterViews skip the database.
	 */
	Profile profile;
	long userId = -1;

	/**
	 * Stores the new intent and reruns afterViews, but only once views are injected, which a
	 * non-null mToolbar shows.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (mToolbar != null) {
			afterViews();
		}
	}

	/**
	 * Runs before the layout is inflated, so the theme set here applies to the inflated views.
	 */
	@AfterInject
	public void onAfterInject() {
		timeOfCreation = System.currentTimeMillis();
		setTheme(R.style.MaterialTheme_Day);
	}

	Handler mHandler = new Handler();
	Runnable runnableSplash = new Runnable() {
		@Override
		public void run() {
			if (timeOfCreation - System.currentTimeMillis() >= timeToWait)
				revealLogo();
			else
				mHandler.postDelayed(runnableSplash, 100);
		}
	};

	/**
	 * Arguments of the latest onActivityResult, kept so onResultRunnable can send them after its
	 * delay.
	 */
	int requestCode;
	int resultCode;
	Intent data;
	Handler handler;

	/**
	 * Wraps the stored request code, result code and data in an EventOnNestedActivityResult and
	 * posts it on the shared Otto instance, where fragments pick it up.
	 */
	Runnable onResultRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "onResultRunnable");
			if (requestCode == 2552) {
				// do nothing just pass data
			}
			// NOTE !!! onActivityResult results are being passed to FRAGMENTS via OTTO
			Otto.getInstance().post(new EventOnNestedActivityResult(new DataResult(requestCode, resultCode, data)));
		}
	};

	/**
	 * Runs after view injection and again from onNewIntent; it checks the login, tags crash
	 * reports, starts the splash, defers drawer and service setup to the toolbar's queue, and
	 * registers the back stack listener.
	 */
	@AfterViews
	public void afterViews() {
		// A missing id reads as 0, which means nobody is logged in; the return stops the rest of
		// the setup from running on a finishing activity.
		if (prefs.userId().getOr(0L) == 0L) {
			startActivity(new Intent(this, LoginActivity_.class));
			finish();
			return;
		}
		if (profile == null && userId == -1) {
			try {
				// A missing row returns null, and a database error lands in the catch; both send
				// the user back to login.
				profile = profileDao.queryForId((int) (long) prefs.userId().get()); // TODO: prefs should store ints
				Log.d(TAG, "profile: " + profile);
				if (profile == null) {
					startActivity(new Intent(this, LoginActivity_.class));
					finish();
					return;
				} else {
					Log.d(TAG, "profile: " + profile);
					Log.d(TAG, "profile.getId(): " + profile.getId());
					userId = profile.getId();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				startActivity(new Intent(this, LoginActivity_.class));
				finish();
				return;
			}
		}
		// Crash reports are tagged with the stored email and id, using "No Email" and 0 when they
		// are absent.
		Crashlytics.setUserEmail(prefs.userEmail().getOr("No Email"));
		Crashlytics.setUserIdentifier("" + prefs.userId().getOr(0L));
		if (!prefs.deviceToken().getOr("-1").equals("-1"))
			Log.d(TAG, "prefs.deviceToken() is set");
		animFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
		animFadeOut.setAnimationListener(this);
		// TODO
		// shouldn't be here - just internal testing stuff
		// and this parts don't need splashScreen to finish
		if ("webike".contains("webike"))
			ivLogo.setImageResource(R.drawable.moveapp_icon);
		else
			ivLogo.setImageResource(R.drawable.logo_splash_test_cztery);

		// The circular reveal API exists only from Lollipop, so older devices hide the reveal view
		// and just fade the logo.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			revealView.setVisibility(View.GONE);
			ivLogo.startAnimation(animFadeOut);
		} else {
			// Posting waits until the logo has been laid out. The check then repeats every 100 ms
			// until 800 ms have passed since creation; if layout ends 300 ms in, the reveal starts
			// on the first check at or past 800 ms.
			ivLogo.post(new Runnable() {
				@Override
				public void run() {
					timeCurrent = System.currentTimeMillis();
					if (timeCurrent - timeOfCreation >= timeToWait)
						revealLogo();
					else
						mHandler.postDelayed(this, 100);
				}
			});
		}
		mToolbar.setBackgroundColor(getResources().getColor(R.color.app_primary));
		// TODO check if it's ok, eg after ongoing activity
		mToolbar.post(new Runnable() {
			@Override
			public void run() {
				// init runs from the toolbar's queue, after layout. The sync and commercials
				// services start only if not already running, while update(0) starts on every
				// call.
				init();
				if (!Tools.isServiceRunning(getApplication(), "com.velralia.network.SyncService_"))
					SyncService_.intent(getApplication()).sync().start();
				if (!Tools.isServiceRunning(getApplication(), "com.velralia.network.UpdateService_"))
					UpdateService_.intent(getApplication()).commercials().start();
				UpdateService_.intent(getApplication()).update(0).start();
			}
		});

		// afterViews can run more than once, so removing first keeps this activity registered as a
		// back stack listener only once.
		getSupportFragmentManager().removeOnBackStackChangedListener(this);
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	/**
	 * Grows a circle from the centre of revealView, from radius 0 to the larger side. On a
	 * 1080x1920 view the centre is (540, 960) and the radius 1920, well past the corner distance
	 * of about 1101, so the whole view is covered. When it ends the logo is hidden and the reveal
	 * view fades out.
	 */
	private void revealLogo() {
		// get the final radius for the clipping circle
		int cx = revealView.getWidth() / 2;
		int cy = revealView.getHeight() / 2;
		int finalRadius = Math.max(revealView.getWidth(), revealView
				.getHeight());
		Animator anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, finalRadius);
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ivLogo.setVisibility(View.GONE);
				revealView.startAnimation(animFadeOut);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		revealView.setVisibility(View.VISIBLE);
		anim.start();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * End of the fade on either splash path: both views are cleared and hidden, which leaves the
	 * fragment content visible.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		revealView.clearAnimation();
		ivLogo.clearAnimation();
		revealView.setVisibility(View.GONE);
		ivLogo.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Needs the navigation drawer fragment in the layout; the drawer must be set up before the
	 * switch because every show method uses mToggle and mDrawerLayout.
	 */
	public void init() {
		setupToolbar(getString(R.string.whats_new));
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.material_gray_primary_dark));

		NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		mToggle = mNavigationDrawerFragment.getmDrawerToggle();
		mDrawerLayout = mNavigationDrawerFragment.getmDrawerLayout();

		// it might be running after ongoingActivity
		stopLocationService();
		// Example: an extra of 100 opens the notifications list, while the default 0 falls to the
		// else branch and opens the start screen with routeToTrack.
		if (fragmentToOpen > 0) {
			switch (fragmentToOpen) {
				case FRAGMENT_MEET_NEW_PEOPLE:
					showMeetNewPeopleFragment();
					break;
				case FRAGMENT_DISCOVER_ROUTES:
					showDiscoverRoutesMap();
					break;
				case FRAGMENT_CHALLENGES:
					showChallenges();
					break;
				case FRAGMENT_MY_PROFILE:
					showMyProfile();
					break;
				case FRAGMENT_WHATS_NEW_open:
					showNotificationsListFragment();
					break;
				case FRAGMENT_NEW_ACTIVITY:
					showStartNewActivity(routeToTrack);
					break;
			}
		} else {
			showStartNewActivity(routeToTrack);
		}
	}

	/**
	 * The root screen: it pops the whole back stack, replaces the container without adding a back
	 * entry, turns the arrow back into the burger and unlocks the drawer.
	 */
	public void showStartNewActivity(Route routeToTrack) {
		burgerArrowTransition(false);
		mDrawerLayout.closeDrawers();
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, StartScreenFragment_.builder().routeToTrack(routeToTrack).build());
		ft.commit();
		this.routeToTrack = null;
		setupToolbar(getString(R.string.new_workout), getResources().getColor(R.color.app_primary));
	}

	/**
	 * Each secondary screen follows this pattern: arrow icon with the drawer locked closed, a back
	 * entry named "main" so Back returns, the location service stopped, and its own toolbar title
	 * and color.
	 */
	public void showNotificationsListFragment() {
		burgerArrowTransition(true);
		mDrawerLayout.closeDrawers();
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
		ft.addToBackStack("main");
		ft.replace(R.id.container, NotificationsListFragment_.builder().build());
		ft.commit();
		stopLocationService();
		setupToolbar(getString(R.string.whats_new), getResources().getColor(R.color.app_pink));
	}

	public void showMeetNewPeopleFragment() {
		burgerArrowTransition(true);
		mDrawerLayout.closeDrawers();
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
		ft.addToBackStack("main");
		ft.replace(R.id.container, MeetNewPeopleMapFragment_.builder().build());
		ft.commit();
		stopLocationService();
		setupToolbar(getString(R.string.meet_new_people), getResources().getColor(R.color.app_purple));
	}

	/**
	 * The current burgerize flag is passed as a fragment argument; showChallenges does the same.
	 */
	public void showDiscoverRoutesMap() {
		burgerArrowTransition(true);
		mDrawerLayout.closeDrawers();
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
		ft.addToBackStack("main");
		ft.replace(R.id.container, RoutesFinderMapFragment_.builder().arg("burgerize", burgerize).build());
		ft.commit();
		stopLocationService();
		setupToolbar(getString(R.string.discover_routes), getResources().getColor(R.color.app_green));
	}

	/**
	 * Sets the flag and then opens the screen for toOpen; 0, negative values, 100 and unknown
	 * codes only set the flag.
	 */
	public void burgerize(Boolean b, int toOpen) {
		burgerize = b;
		if (toOpen > 0) {
			switch (toOpen) {
				case FRAGMENT_MEET_NEW_PEOPLE:
					showMeetNewPeopleFragment();
					break;
				case FRAGMENT_DISCOVER_ROUTES:
					showDiscoverRoutesMap();
					break;
				case FRAGMENT_CHALLENGES:
					showChallenges();
					break;
				case FRAGMENT_MY_PROFILE:
					showMyProfile();
					break;
				case FRAGMENT_NEW_ACTIVITY:
					showStartNewActivity(routeToTrack);
					break;
			}
		}
	}

	public void showChallenges() {
		burgerArrowTransition(true);
		mDrawerLayout.closeDrawers();
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
		ft.addToBackStack("main");
		ft.replace(R.id.container, ChallengesDiscoverFragment_.builder().arg("burgerize", burgerize).build());
		ft.commit();
		stopLocationService();
		setupToolbar(getString(R.string.challenges), getResources().getColor(R.color.app_sea));
	}

	/**
	 * Uses the profile and userId cached by afterViews, so it needs afterViews to have completed
	 * its login check, and it titles the toolbar with the first name.
	 */
	public void showMyProfile() {
		burgerArrowTransition(true);
		mDrawerLayout.closeDrawers();
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
		ft.addToBackStack("main");
		ft.replace(R.id.container, FullProfileFragment_.builder().burgerize(true).profile(profile).mode(0).privacy(0).userId(userId).build());
		ft.commit();
		stopLocationService();
		setupToolbar(profile.getFirst_name(), getResources().getColor(R.color.app_primary));
	}


	public void showProfile(Profile profile) {
		showProfile(profile, false);
	}

	/**
	 * Picks the view mode from the relation: 0 for self, 1 for a friend, 2 for anyone else, with
	 * privacy derived from that mode. The back entry name carries the current time in
	 * milliseconds, so each push gets its own entry. The toolbar is left unchanged, and the arrow
	 * animation plays only when burgerize is true.
	 */
	public void showProfile(Profile profile, boolean burgerize) {
		long someId = new Date().getTime();
		// mode: 0 = own profile, 1 = friend, 2 = public
		if (profile.isSelf()) {
			int mode = 0;
			int privacy = ProfileUtilities.getPrivacyForMode(mode, profile);

			android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
			ft.addToBackStack("fragment" + someId);
			ft.replace(R.id.container, FullProfileFragment_.builder().mode(mode).privacy(privacy).profile(profile).burgerize(burgerize).build());
			ft.commit();

		} else if (profile.isFriend()) {
			int mode = 1;
			int privacy = ProfileUtilities.getPrivacyForMode(mode, profile);
			android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
			ft.addToBackStack("fragment" + someId);
			ft.replace(R.id.container, FullProfileFragment_.builder().mode(mode).privacy(privacy).profile(profile).burgerize(burgerize).build());
			ft.commit();
		} else {
			int mode = 2;
			int privacy = ProfileUtilities.getPrivacyForMode(mode, profile);
			android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
			ft.addToBackStack("fragment" + someId);
			ft.replace(R.id.container, FullProfileFragment_.builder().mode(mode).privacy(privacy).profile(profile).burgerize(burgerize).build());
			ft.commit();
		}
		if (burgerize) {
			burgerArrowTransition(true);
		}
	}

	public void showProfile(long userId) {
		showProfile(userId, false);
	}

	/**
	 * Fetches the profile from the server at "/users/<id>" plus a thumbnail size suffix; on
	 * success it opens the profile with the same burgerize value, and on failure it shows an error
	 * toast.
	 */
	public void showProfile(long userId, final boolean burgerize) {
		String url = "/users/" + userId + Tools.thumbSize(getResources().getDimensionPixelSize(R.dimen.profile_small));
		GetRequest profileReq = new GetRequest(url, this);
		spiceManager.execute(profileReq, new WeBikeResponse<Profile>(this, Profile.class) {

			@Override
			public void handleRequestResult() {
				showProfile(getResponse(), burgerize);
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				super.onRequestFailure(spiceException);
				Toast.makeText(NotificationsActivity.this.getApplicationContext(), NotificationsActivity.this.getString(R.string.error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void handleRequestError(String msg) {
			}
		});
	}

	/**
	 * Resets the support action bar on each call, hides its own title and logo, and shows the text
	 * in the custom title view instead.
	 */
	@Override
	public void setupToolbar(String text) {
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setTitle("");
		mToolbarTitle.setText(text);
		getSupportActionBar().setLogo(null);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
	}

	@Override
	public void setupToolbar(String title, int color) {
		setupToolbar(title);
		mToolbar.setBackgroundColor(color);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			setupStatusColor(color);
		}
	}

	/**
	 * Darkens the color by scaling the HSV value to 70%; pure red with value 1.0 becomes value
	 * 0.7, about 70% brightness. The window has to draw system bar backgrounds and must not be
	 * translucent for the status bar color to show.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setupStatusColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.70f; // value component
		int i = Color.HSVToColor(hsv);
		// current activity window
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(i);
	}

	@Override
	public Toolbar getToolbar() {
		return mToolbar;
	}

	/**
	 * Drives the toggle's slide offset from 0 to 1 (burger to arrow) or 1 to 0 over 300 ms, as if
	 * the drawer were sliding. The indicator is enabled first so the animation is drawn.
	 */
	public void burgerArrowTransition(final boolean burgerToArrow) {
		mToggle.setDrawerIndicatorEnabled(true);
		float start = 0;
		float end = 0;
		if (burgerToArrow) {
			start = 0;
			end = 1;
		} else {
			start = 1;
			end = 0;
		}

		ValueAnimator anim = ValueAnimator.ofFloat(start, end);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float slideOffset = (Float) valueAnimator.getAnimatedValue();
				mToggle.onDrawerSlide(mDrawerLayout, slideOffset);
			}
		});

		anim.setInterpolator(new DecelerateInterpolator());
		// You can change this duration to more closely match that of the default animation.
		anim.setDuration(300);

		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// While the arrow is shown the drawer is locked closed, so a swipe cannot open it.
				if (burgerToArrow)
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				else
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Once at the arrow, the drawer indicator is turned off so the home button works
				// as Up.
				if (burgerToArrow) {
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					getSupportActionBar().setHomeButtonEnabled(true);
					mToggle.setDrawerIndicatorEnabled(false);

					// restore the What's New toolbar if its list is showing
					List<Fragment> tmp = getSupportFragmentManager().getFragments();
					for (int i = 0; i < tmp.size(); i++)
						if ((tmp.get(i) instanceof NotificationsListFragment_) && tmp.get(i).isVisible())
							setupToolbar(getString(R.string.whats_new), getResources().getColor(R.color.app_pink));
				} else
					setupToolbar(getString(R.string.new_workout), getResources().getColor(R.color.app_primary));
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		anim.start(); // Starts the animation.
	}

	@Override
	public void onBackPressed() {
		// A visible fragment implementing IBackButtonDelegate handles Back itself, and the first
		// one found ends the method.
		if (getSupportFragmentManager().getFragments().size() > 0) { // ugly
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f != null && f.isVisible() && f instanceof IBackButtonDelegate) {
					IBackButtonDelegate delegate = (IBackButtonDelegate) f;
					delegate.backButtonOverlord();
					return;
				}
			}
		}
		// A press more than 15 seconds after the last one restarts the count. Example: presses at
		// 0 s and 10 s reach 2 and go to the home screen, while presses at 0 s and 20 s leave the
		// count at 1 and show the toast again.
		if (back_pressed + 15000 > System.currentTimeMillis()) {
		} else {
			numberOfBackPressed = 0;
		}
		numberOfBackPressed++;
		// TODO flag != correct way
		if (numberOfBackPressed == 2) {
			stopLocationService();
			// Launching the home intent moves the user to the launcher without finishing this
			// activity.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Toast.makeText(this, getString(R.string.tap_again_to_exit), Toast.LENGTH_SHORT).show();
		}
		back_pressed = System.currentTimeMillis();
	}

	/**
	 * Any earlier receiver is unregistered first, and errors from that step are ignored; the back
	 * press count is reset on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (killReceiver != null) {
			try {
				unregisterReceiver(killReceiver);
			} catch (Exception e) {
			}
		}
		// Register a broadcast receiver that listens for kill switch broadcasts
		killReceiver = new KillSwitchReceiver();
		registerReceiver(killReceiver, new IntentFilter("com.velralia.Settings.KILL_SWITCH"));

		numberOfBackPressed = 0;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (killReceiver != null)
			unregisterReceiver(killReceiver);
	}

	/**
	 * Finishes the activity only when the kill-switch broadcast carries a "reason" extra; other
	 * broadcasts are ignored.
	 */
	public class KillSwitchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("reason")) {
				Log.d(TAG, "Suicide by request. Reason: " + intent.getStringExtra("reason"));
				finish();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		spiceManager.start(this);
	}

	@Override
	public void onStop() {
		if (spiceManager.isStarted())
			spiceManager.shouldStop();
		super.onStop();
	}

	/**
	 * The first back stack change after burgerize is set only clears the flag; otherwise, if a
	 * profile fragment is visible, the toolbar shows the cached own first name.
	 */
	@Override
	public void onBackStackChanged() {
		if (burgerize) {
			burgerize = false;
		} else {
			List<Fragment> tmp = getSupportFragmentManager().getFragments();
			for (int i = 0; i < tmp.size(); i++)
				if ((tmp.get(i) instanceof FullProfileFragment_) && tmp.get(i).isVisible())
					setupToolbar(profile.getFirst_name(), getResources().getColor(R.color.app_primary));
		}
	}

	/**
	 * The result is stored and posted 500 ms later through one lazily created handler, rather than
	 * sent at once.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult requestCode: " + requestCode + "  resultCode: " + resultCode);
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
		if (handler == null)
			handler = new Handler();
		handler.postDelayed(onResultRunnable, 500); // silly workaround
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState, android.os.PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	/**
	 * Stops the tracking service only if it is found running under that class name.
	 */
	public void stopLocationService() {
		if (Tools.isServiceRunning(getApplication(), "com.velralia.tracker.LocationService_"))
			com.velralia.tracker.LocationService_.intent(getApplication()).stop();
	}
}
