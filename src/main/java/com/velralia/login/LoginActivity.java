/*
 * Runs the sign-in screen: email/password login or registration, Facebook login through the SDK's
 * LoginButton, and linking a Facebook account to an existing email account. Each path posts a
 * request through spiceManager. On success the returned id and token go into prefs, then
 * getMyProfile fetches the profile, saves it with OrmLite and broadcasts it, and startApp opens
 * the next screen and finishes. The joinFb extra turns the email actions off and sends the
 * Facebook token to /users/fbtomail instead. EventOnLoginResult events arrive on the Otto bus only
 * between onResume and onPause, and every failure path reverses the loading animations through
 * fallBackToLogin.
 */
package com.velralia.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.weldatro.Otto.Events.Network.EventOnLoginResult;
import com.weldatro.Otto.Otto;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.custom.Activity;
import com.velralia.db.OrmDbHelper;
import com.velralia.info.FirstStepsActivity_;
import com.velralia.model.PostFbToMail;
import com.velralia.model.PostLogin;
import com.velralia.model.PostMailToFb;
import com.velralia.model.ProfileUser;
import com.velralia.network.api.GetUserProfileRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.sql.SQLException;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_login)
public class LoginActivity extends Activity implements FacebookCallback<LoginResult> {

    private final static String TAG = LoginActivity.class.getSimpleName();
    public static String[] loginPermissions = {"EMAIL", "USER_BIRTHDAY", "USER_LOCATION", "USER_FRIENDS", "PUBLIC_PROFILE", "PUBLISH_ACTION"};
    /**
     * Read permissions given to the Facebook button in onAfterViews.
     */
    public static String[] loginPermissions2 = {"public_profile", "user_friends", "email"};

    @AnimationRes Animation animFadeOutFast;
    @AnimationRes Animation animUpGpb;

    @ViewById(R.id.et_login) EditText etLogin;
    @ViewById(R.id.et_password) EditText etPassword;
    @ViewById(R.id.google_progress) ProgressBar gpb;

    @ViewById(R.id.layout_login) LinearLayout layoutLogin;
    @ViewById(R.id.layout_login_buttons) View layoutLoginBtns;
    @ViewById(R.id.layout_bottom_buttons) View layoutBottomBtns;
    @ViewById(R.id.layout_rules) View layoutRules;

    @ViewById(R.id.progressBar) ProgressBar progressBar;
    @ViewById(R.id.btn_login) Button btnMail;

    @ViewById(R.id.tv_have_account) View tvHaveAccount;

    private static final int MODE_REGISTER = 2;
    private static final int MODE_LOGIN = 1;
    /**
     * Chooses the endpoint in onClick_login and whether a register analytics event is sent; only
     * onClick_newAccount and onClick_haveAccount change it.
     */
    int mode = MODE_LOGIN;

    @SystemService LayoutInflater mInflater;
    @Pref
    Prefs_ prefs;
    /**
     * When true, the email login, forgot-password, new-account and Facebook-button handlers do
     * nothing, onResume stays on this screen even with a stored user id, and handleLoginFacebook
     * takes its fbtomail branch.
     */
    @Extra boolean joinFb = false;

    /**
     * Set true on the first onResume in joinFb mode.
     */
    private boolean fbJoinInProgress = false;
    /**
     * Created in onAfterViews before the button registers against it; onActivityResult forwards
     * results to it, which is what makes the SDK call onSuccess, onCancel or onError.
     */
    CallbackManager callbackManager;
    LoginButton loginButton;


    /**
     * Gates every log() call; direct Log.d calls ignore it.
     */
    public boolean Debug = true;
    public void log(String s) {
        if (Debug) {
            Log.d(TAG, s);
        }
    }

    @AfterInject
    void onAfterInject() {

    }

    @AfterViews
    void onAfterViews() {
        // The progress bar starts hidden, and animateGPB makes it visible again before animating
        // it.
        gpb.setVisibility(View.GONE);

        callbackManager = CallbackManager.Factory.create();

        loginButton = (LoginButton) findViewById(R.id.fbButton);
        // This activity is its own FacebookCallback, so SDK results land in onSuccess, onCancel
        // and onError below.
        loginButton.registerCallback(callbackManager, this);
        loginButton.setReadPermissions(loginPermissions2);

    }

    @Click(R.id.content_rules)
    void onClick_showRulesDialog() {
        rulesDialog(this);
    }

    @Click(R.id.btn_login)
    void onClick_login() {
        // In joinFb mode the email button is ignored, so only the Facebook flow can finish the
        // screen.
        if (!joinFb) {
            if (mode == MODE_LOGIN) {
                handleLogin("/users/login");
            } else {
                handleLogin("/users/register");
            }
        }
    }

    @Click(R.id.tv_forgot_password)
    void onClick_forgotPassword() {
        if (!joinFb) {
            // The dialog checks the email before anything is sent. The recovery request is
            // executed with a null listener, so the server reply is never handled and the "sent"
            // toast appears right after the request is queued.
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title(R.string.forgot_password)
                    .customView(R.layout.dialog_forgot_password, false)
                    .positiveText(R.string.send)
                    .titleColorRes(R.color.app_primary)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            EditText login = (EditText) dialog.findViewById(R.id.et_login);
                            String loginText = login.getText().toString();

                            if (!Tools.isEmailValid(loginText)) {
                                Toast.makeText(getApplicationContext(), getString(R.string.validation_wrong_email), Toast.LENGTH_SHORT).show();
                            } else {
                                PostLogin userData = new PostLogin(LoginActivity.this);
                                userData.setEmail(loginText);
                                PostRequest deleteActivity = new PostRequest("/users/password/recovery", userData, LoginActivity.this);
                                spiceManager.execute(deleteActivity, null);
                                Toast.makeText(getApplicationContext(), getString(R.string.reset_password_sent), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).build();
            dialog.show();
        }
    }

    @Click(R.id.btn_new_account)
    void onClick_newAccount() {
        if (!joinFb) {
            // Register mode reuses the same email and password fields. INVISIBLE keeps the bottom
            // buttons' space while GONE collapses the login buttons, so the form does not shift
            // upward.
            mode = MODE_REGISTER;
            layoutBottomBtns.setVisibility(View.INVISIBLE);
            layoutLoginBtns.setVisibility(View.GONE);
            layoutRules.setVisibility(View.VISIBLE);
            tvHaveAccount.setVisibility(View.VISIBLE);
        }

    }

    @Click(R.id.tv_have_account)
    void onClick_haveAccount() {
        // Reverses onClick_newAccount; unlike the other handlers it has no joinFb check.
        mode = MODE_LOGIN;
        layoutBottomBtns.setVisibility(View.VISIBLE);
        layoutLoginBtns.setVisibility(View.VISIBLE);
        layoutRules.setVisibility(View.GONE);
        tvHaveAccount.setVisibility(View.GONE);
    }

    public void animateGPB() {
        // Visibility is set first because onAfterViews hid the bar and fallBackToLogin hides it
        // again.
        gpb.setVisibility(View.VISIBLE);
        gpb.startAnimation(animUpGpb);
    }

    public void animateLogin() {
        layoutLogin.startAnimation(animFadeOutFast);
    }

    /**
     * Plays the same pair of animations as the email login path.
     */
    private void animateFacebook () {
        animateLogin();
        animateGPB();
    }

    /**
     * Plays the two shared Animation objects on swapped targets: the fade-out on the progress bar
     * and the up animation on the login layout. Each listener removes itself when its animation
     * ends, so a later animateLogin or animateGPB using the same objects does not hide the bar or
     * clear the layout again.
     */
    private void fallBackToLogin() {
        log("fallBackToLogin()");
        animFadeOutFast.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding only once the fade ends lets the fade be seen before the bar disappears.
                gpb.setVisibility(View.GONE);
                animFadeOutFast.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        animUpGpb.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the layout's animation returns it to its normal drawing state after the
                // reverse animation.
                layoutLogin.clearAnimation();
                animUpGpb.setAnimationListener(null);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        gpb.startAnimation(animFadeOutFast);
        layoutLogin.startAnimation(animUpGpb);
    }

    /**
     * State 100 stops both animations where they are; 200 and 400 reverse them and show the
     * incorrect-data toast; 210 and every other state only reverse them.
     */
    @Subscribe public void onEventOnLoginResult(EventOnLoginResult event) {
        Log.d(TAG, "onEventOnLoginResult" + event.getState());

        if (event.getState() == 100) {
            gpb.clearAnimation();
            layoutLogin.clearAnimation();
        }
        else if (event.getState() == 200
                || event.getState() == 400) {
            fallBackToLogin();
            Toast.makeText(getApplicationContext(), getString(R.string.login_incorect_data), Toast.LENGTH_SHORT).show();
        } else if (event.getState() == 210) {
            fallBackToLogin();
        } else {
            fallBackToLogin();
        }
    }


    /**
     * The email is checked with Tools.isEmailValid, and the password is passed as both arguments
     * of validatePasswords. Only input that passes both checks starts the animations and posts a
     * PostLogin to the given url.
     */
    private void handleLogin(String url) {
        log("handleLogin - START");

        String login = etLogin.getText().toString();
        String pass = etPassword.getText().toString();

        if (!Tools.isEmailValid(login)) {
            Toast.makeText(getApplicationContext(), getString(R.string.validation_wrong_email), Toast.LENGTH_SHORT).show();
        } else if (Tools.validatePasswords(LoginActivity.this, pass, pass)) {

            animateLogin();
            animateGPB();

            final PostLogin userData = new PostLogin(LoginActivity.this);
            userData.setEmail(login);
            userData.setPassword(pass);

            PostRequest loginRequest = new PostRequest(url, userData, this);
            spiceManager.execute(loginRequest, new WeBikeResponse<ProfileUser>(LoginActivity.this, ProfileUser.class) {
                @Override
                public void handleRequestResult() {
                    log("handleLogin - handleRequestResult: " + getResponse().toString());
                    // Besides the id, token, email and password, the stored fbId is set to empty,
                    // so getMyProfile neither shows the Facebook join dialog nor marks the profile
                    // as Facebook.
                    ProfileUser loggedUser = getResponse();

                    // save user to local pref
                    prefs.edit()
                         .userId().put(loggedUser.getId())
                         .userToken().put(loggedUser.getToken())

                         .userEmail().put(userData.getEmail())
                         .userPass().put(userData.getPassword())

                         .fbId().put("")
                         .apply();

                    // analytics event: registration
                    if (mode == MODE_REGISTER) {
                        // mode is read when the reply arrives, not when the button was tapped.
                        WeBikeApp.getTracker().send(new HitBuilders.EventBuilder().setCategory("app_flow").setAction("register").build());
                    }

                    // getMyProfile reads newUser, so it is written before that call.
                    prefs.edit().newUser().put(loggedUser.isNewAccount()).apply();
                    getMyProfile(null);
                }

                @Override
                public void handleRequestError(String message) {
                    // Only logs the server error.
                    log("handleLogin - handleRequestError: ");
                }

                @Override
                public void onRequestFailure(SpiceException exception) {
                    // The super call runs WeBikeResponse's own failure handling before the log
                    // line.
                    super.onRequestFailure(exception);
                    log("handleLogin - onRequestFailure: " + exception.toString());
                }
            });
            log("handleLogin - EMD");
        }
    }

    private void handleLoginFacebook() {
        log("handleLoginFacebook() - START");

        // Both branches read the access token that onSuccess stored in prefs just before this
        // call.
        if (!joinFb) {
            log("!joinFb");
            PostLogin fbLogin = new PostLogin(LoginActivity.this);

            log("prefs.accessToken() present: " + !TextUtils.isEmpty(prefs.accessToken().get()));
            log("prefs.fbId()" + prefs.fbId().get());
            fbLogin.setAccessToken(prefs.accessToken().get());
            fbLogin.setFacebookId(prefs.fbId().get());

            // The body carries the Facebook access token and user id; the server answers with the
            // app's own user id and token.
            PostRequest fbLoginRequest = new PostRequest("/users/fblogin", fbLogin, LoginActivity.this);
            spiceManager.execute(fbLoginRequest, new WeBikeResponse<ProfileUser>(LoginActivity.this, ProfileUser.class) {
                @Override
                public void handleRequestResult() {
                    log("fbLoginRequest handleRequestResult: " + getResponse().toString());
                    Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

                    // Only the id and token are stored; fbId keeps the value from onSuccess, so
                    // for a new account getMyProfile offers to join an existing email account.
                    ProfileUser loggedUser = getResponse();

                    // save user to local pref
                    prefs.edit().userId().put(loggedUser.getId()).userToken().put(loggedUser.getToken()).apply();

                    // analytics event sign_in
                    WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("app_flow")
                            .setAction("sign_in")
                            .setLabel("facebook")
                            .build());

                    // Combined with the non-empty fbId, a true value here makes getMyProfile show
                    // the join dialog.
                    prefs.edit().newUser().put(loggedUser.isNewAccount()).apply();
                    getMyProfile(null);

                }

                @Override
                public void handleRequestError(String message) {
                    log("fbLoginRequest handleRequestError:  " + message);
                    // The server's message is shown as is.
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    // The SDK session is closed only when both a current token and a current
                    // profile exist.
                    if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    // Removing the stored token means a retry needs a fresh Facebook login; fbId
                    // is left as it was.
                    prefs.accessToken().remove();
                }

                @Override
                public void onRequestFailure(SpiceException exception) {
                    super.onRequestFailure(exception);
                    log("fbLoginRequest onRequestFailure:  " + exception.toString());
                    Log.d(TAG, "CCCCCCCCCCCCCCCCCCCCCCCCCCCCCC");
                    // Clears the Facebook flag, fbId, user id and token; with userId back at 0,
                    // onResume will not skip this screen.
                    prefs.edit().fb().put(false).fbId().put("").userId().put(0L).userToken().put("").apply();
                    fallBackToLogin();
                }
            });
        } else {
            log("!else");
            // joinFb branch: the token is sent to /users/fbtomail. Success fetches the profile, a
            // server error reverses the animations and a network failure closes the activity.
            animateGPB();
            animateLogin();
            PostFbToMail token = new PostFbToMail(prefs.accessToken().get());
            PostRequest fbToMail = new PostRequest("/users/fbtomail", token, LoginActivity.this);
            spiceManager.execute(fbToMail, new WeBikeResponse<Object>(LoginActivity.this, Object.class) {
                @Override
                public void handleRequestResult() {
                    Log.d(TAG, "post fbtomail success");
                    getMyProfile(null);
                }

                @Override
                public void handleRequestError(String message) {
                    fallBackToLogin();
                }

                @Override
                public void onRequestFailure(SpiceException exception) {
                    Log.d(TAG, "post fbtomail failed");
                    finish();
                }
            });
        }

        log("handleLoginFacebook() - END");
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("onPause");
        // Pairs with the register call in onResume, so Otto events reach this activity only while
        // it is in the foreground.
        Otto.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        Otto.getInstance().register(this);
        // A non-zero stored user id means a session already exists, so the screen goes straight to
        // notifications and closes, except in joinFb mode, which must stay open to link the
        // account.
        if (prefs.userId().get() != 0L && !joinFb) {

            NotificationsActivity_
                    .intent(this).fragmentToOpen(5).start();
            finish();
        } else {
            // Runs on every resume that stays on this screen.
            sendVersionStatistic();
            if (joinFb && !fbJoinInProgress) {
                fbJoinInProgress = true;

            }
        }
    }

    // Facebook callback
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what delivers the Facebook result to onSuccess,
        // onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        log("onActivityResult()");
        log("requestCode: " + requestCode);
        log("resultCode: " + resultCode);
        if (data == null) {
            log("data == null RETURNING");
        } else {
            log("data: " + data.toString());
            log("data EXTRA: " + data.getExtras().toString());
            // tmp starts at 1, so it equals 2 only after the first result that has data. For
            // example, the first such result makes it 2 and starts animateFacebook; the next makes
            // it 3 and nothing plays.
            tmp++;


            if (tmp == 2) {
                animateFacebook();
            }
        }
    }

    int tmp = 1;

    public static void rulesDialog(Activity activity) {
        // The URL is the mobile_site_address string, then the device language code, then "/rules";
        // with language "en" it ends in "en/rules", so the address string has to end with a slash.
        final String url = activity.getString(R.string.mobile_site_address) + Locale.getDefault().getLanguage() + "/rules";
        WebView wv = new WebView(activity);
        wv.loadUrl(url);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "url: " + url);
                view.loadUrl(url);
                return true;
            }
        });

        new MaterialDialog.Builder(activity)
                .title(R.string.info_rules)
                .positiveText(android.R.string.ok)
                .customView(wv, false)
                .show();
    }

    /**
     * Sends the installation event only when the stored version differs from the running one, then
     * stores the running one, so it fires once per version change. For example, stored "1.2" and
     * running "1.3" give the label "Current version: 1.3; Previous version: 1.2"; getOr supplies
     * "0.00" when nothing is stored.
     */
    public void sendVersionStatistic() {
        String v = Tools.getVersion(this);
        String versionText = "Current version: " + v + "; ";
        if (!prefs.previousAppVersion().get().equals(v)) {
            versionText += "Previous version: " + prefs.previousAppVersion().getOr("0.00");
            // google analytics. track if app was installed before.
            WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("user_device")
                    .setAction("installation")
                    .setLabel(versionText)
                    .build());
            prefs.edit().previousAppVersion().put(v).apply();
        }
    }

    @Click(R.id.fbButton)
    void onClick_fbButton() {
        // Starts the loading animation on tap unless joinFb is set; the login itself is driven by
        // the SDK button.
        if (!joinFb) {
            animateFacebook();
        }
    }

    /**
     * Crashlytics gets the stored id and email, and the "" + turns each value into a string. The
     * firstSteps flag picks notifications over the first-steps screen, which receives the profile.
     * finish keeps Back from returning here.
     */
    private void startApp (com.velralia.model.Profile p) {
        // crashlytics
        Crashlytics.setUserIdentifier("" + prefs.userId().getOr(0L));
        Crashlytics.setUserEmail("" + prefs.userEmail().get());

        if (prefs.firstSteps().get()) {
            NotificationsActivity_.intent(this).fragmentToOpen(5).start();
        } else {
            FirstStepsActivity_.intent(this).profile(p).start();
        }
        finish();
    }

    private void sendSyncProfileUpdate (com.velralia.model.Profile p) {
        // Sends the profile name and photo URL as a broadcast so listeners elsewhere can refresh
        // their views.
        Intent updateProfileViews = new Intent("com.velralia.Settings.PROFILE_UPDATED");
        updateProfileViews.putExtra("profile_name", p.getFirst_name());
        updateProfileViews.putExtra("profile_photo_url", p.getPhotoUrl());
        sendBroadcast(updateProfileViews);
    }

    /**
     * dp is null right after a login and is the join dialog when called from it. With a null dp, a
     * new account and a non-empty fbId, the join question is asked instead of fetching. Calls from
     * the dialog always fetch, so the question is never asked twice.
     */
    private void getMyProfile(final DialogPlus dp) {
        log("getMyProfile()- START");

        if (prefs.newUser().get() && dp == null && !TextUtils.isEmpty(prefs.fbId().get())) {
            askIfWantsToJoinNewFbAccWithExistingRegularAcc();
        } else {
            spiceManager.execute(new GetUserProfileRequest(this), new WeBikeResponse<com.velralia.model.Profile>(LoginActivity.this, com.velralia.model.Profile.class) {
                @Override
                public void handleRequestResult() {
                    Log.d(TAG, "getMyProfile() handleRequestResult: " + getResponse().toString());
                    final com.velralia.model.Profile p = getResponse();

                    try {
                        // Each getHelper is paired with releaseHelper in finally, even when
                        // createOrUpdate throws.
                        Dao<com.velralia.model.Profile, Long> profiles = OpenHelperManager
                                .getHelper(LoginActivity.this, OrmDbHelper.class)
                                .getDao(com.velralia.model.Profile.class);
                        profiles.createOrUpdate(p);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        OpenHelperManager.releaseHelper();
                    }

                    if (dp != null) {
                        dp.dismiss();
                    }
                    sendSyncProfileUpdate(p);

                    // is_facebook is set after the row is saved, so it only reaches the object
                    // handed to startApp, not the database.
                    if (prefs.fbId().get() != null && prefs.fbId().get().length() > 0 ) {
                        p.is_facebook = true;
                    }
                    startApp(p);
                }

                @Override
                public void handleRequestError(String message) {
                    // A server error leaves any open dialog in place and does not move on.
                    Log.d(TAG, "getMyProfile() handleRequestError: " + message);
                }

                @Override
                public void onRequestFailure(SpiceException exception) {
                    Log.d(TAG, "getMyProfile() onRequestFailure: " + exception.toString());
                    if (dp != null) {
                        dp.dismiss();
                    }
                }
            });
            // Runs right after the request is queued, before any reply.
            log("getMyProfile()- END");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // This two-argument overload is the one the platform uses for activities declared
        // persistable; here it only logs joinFb.
        super.onCreate(savedInstanceState, persistentState);
        Log.d(TAG, "joinFb = " + joinFb);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the newest intent; super is not called.
        setIntent(intent);
    }

    private void askIfWantsToJoinNewFbAccWithExistingRegularAcc() {
        // The dialog cannot be cancelled, so the user has to pick skip or join. Both footer
        // actions pass the dialog to the next step, which dismisses it only after the profile
        // arrives.
        final View v = mInflater.inflate(R.layout.dialog_after_fblogin_join_regular, null);
        final DialogPlus dialog = DialogPlus.newDialog(this)
                .setGravity(android.view.Gravity.TOP)
                .setCancelable(false)
                .setInAnimation(R.anim.slide_in_top)
                .setOutAnimation(R.anim.slide_out_top)
                .setContentHolder(new ViewHolder(v))
                .setFooter(R.layout.footer_skip_join_regular_account)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.footer_skip) {
                            // A non-null dialog makes getMyProfile fetch instead of asking again.
                            getMyProfile(dialog);
                        }
                        if (view.getId() == R.id.footer_join) {
                            final EditText login = (EditText) v.findViewById(R.id.login);
                            final EditText pass = (EditText) v.findViewById(R.id.pass);
                            // Both fields are looked up in the inflated content view, and the post
                            // is sent only if both exist.
                            if (login != null && pass != null) {
                                postMailToFb(dialog, v, login.getText().toString(), pass.getText().toString());
                            }
                        }
                    }
                }).create();
        dialog.show();
    }

    private void postMailToFb(final DialogPlus dp, final View loginFields, String email, String pass) {
        // The server links the email account to the current Facebook session and returns that
        // account's id and token.
        PostMailToFb m2f = new PostMailToFb(email, pass);

        PostRequest req = new PostRequest("/users/mailtofb", m2f, this);

        spiceManager.execute(req, new WeBikeResponse<ProfileUser>(LoginActivity.this, ProfileUser.class) {
            @Override
            public void handleRequestResult() {
                ProfileUser loggedUser = getResponse();
                // Writes the id, token and a false newUser in one apply before fetching the
                // profile.
                prefs.edit().userId().put(loggedUser.getId()).userToken().put(loggedUser.getToken()).newUser().put(false).apply();
                getMyProfile(dp);
            }

            @Override
            public void handleRequestError(String message) {
            }

            @Override
            public void onRequestFailure(SpiceException exception) {
                // A network failure marks both fields with the same error, and the dialog stays
                // open for another try.
                final EditText login = (EditText) loginFields.findViewById(R.id.login);
                final EditText pass = (EditText) loginFields.findViewById(R.id.pass);
                if (login != null && pass != null) {
                    login.setError(getString(R.string.validation_wrong_email_or_password));
                    pass.setError(getString(R.string.validation_wrong_email_or_password));
                }
            }
        });
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        log("FB-onSuccess() - START");
        log("FB-UserId     : " + AccessToken.getCurrentAccessToken().getUserId());
        log("FB-AccessToken: " + loginResult.getAccessToken());
        log("FB-DeniedPerm : " + loginResult.getRecentlyDeniedPermissions());
        log("FB-GrantedPerm: " + loginResult.getRecentlyGrantedPermissions());

        // SharedPreferences apply updates the in-memory values at once, so handleLoginFacebook
        // reads this token and id right away. The id comes from the current AccessToken, which the
        // SDK has set by the time onSuccess runs.
        prefs.edit().accessToken().put(loginResult.getAccessToken().getToken()).fbId().put(AccessToken.getCurrentAccessToken().getUserId()).apply();

        log("FB-onSuccess() - END");
        handleLoginFacebook();
    }

    @Override
    public void onCancel() {
        log("FB-onCancel() - START");
        // Cancelling the Facebook dialog reverses the animations that onClick_fbButton started.
        fallBackToLogin();
        log("FB-onCancel() - END");
    }

    @Override
    public void onError(FacebookException e) {
        log("FB-onError() - START");
        log("FB-onError(): " + e);
        // Reverses the animations and then shows a fixed long toast.
        fallBackToLogin();
        Toast.makeText(getApplicationContext(), "B\ufffd\ufffdd logowania - Facebook \n spr\ufffdb\ufffdj ponownie p\ufffdzniej", Toast.LENGTH_LONG).show();
        log("FB-onError() - END");
    }
}
