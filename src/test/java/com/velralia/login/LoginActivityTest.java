/*
 * Exercises the login screen's e-mail and Facebook paths against the test host. setUp starts the
 * host and a fresh login activity with its preferences, and tearDown pauses it and clears the
 * Facebook token. submit fills the address and password fields, clicks the login button and runs
 * the host, while facebookSignIn hands a built token to the activity's success callback. Tests
 * then read the stored session from preferences and the next started activity; register-mode tests
 * first switch the screen with the new-account button. find searches a view tree depth first for
 * the first view of a given type.
 */
package com.velralia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.login.LoginResult;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.info.FirstStepsActivity_;
import com.velralia.model.PostFbToMail;
import com.velralia.model.Profile;
import com.velralia.network.api.PostRequest;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.Prefs_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ActivityController<LoginActivity_> controller;
    private LoginActivity_ activity;
    /**
     * Reads the same preferences the activity writes, so tests can check the stored session
     * directly.
     */
    private Prefs_ prefs;

    @Before
    public void setUp() {
        AppHost.start();
        controller = Robolectric.buildActivity(LoginActivity_.class).setup();
        activity = controller.get();
        prefs = new Prefs_(activity);
    }

    @After
    public void tearDown() {
        // leaves the Otto bus and drops the Facebook session, which outlive the test
        controller.pause();
        AccessToken.setCurrentAccessToken(null);
    }

    private void submit(String email, String password) {
        ((EditText) activity.findViewById(R.id.et_login)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        // Every submit ends by running the host, so callers can assert right after calling it.
        AppHost.run(1500);
    }

    @Test
    public void registerStoresTheSessionAndOpensFirstSteps() throws Exception {
        activity.findViewById(R.id.btn_new_account).performClick();
        submit("new.rider@example.com", AppHost.PASSWORD);

        // A positive user id marks a stored session; the refused cases below expect it to stay 0.
        assertTrue(prefs.userId().get() > 0);
        assertEquals("new.rider@example.com", prefs.userEmail().get());
        Dao<Profile, Long> profiles = OpenHelperManager.getHelper(activity, OrmDbHelper.class).getDao(Profile.class);
        // The profile is looked up by that id in the local database, so registration must have
        // stored it there too.
        Profile stored = profiles.queryForId(prefs.userId().get());
        assertNotNull(stored);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstStepsActivity_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginAfterFirstStepsOpensTheNewWorkoutScreen() throws Exception {
        AppHost.signIn("rider@example.com");
        // Preferences are cleared after signIn so nothing it left there carries into this login,
        // then firstSteps is set to true so this user counts as having finished them.
        prefs.clear();
        prefs.edit().firstSteps().put(true).apply();

        submit("rider@example.com", AppHost.PASSWORD);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationsActivity_.class.getName(), next.getComponent().getClassName());
        // The start screen is asked for fragment 5; 0 is the default returned when the extra is
        // missing.
        assertEquals(5, next.getIntExtra("fragmentToOpen", 0));
    }

    @Test
    public void wrongPasswordIsRefusedWithAMessage() throws Exception {
        AppHost.signIn("careless@example.com");
        prefs.clear();

        submit("careless@example.com", "password2");

        assertEquals(activity.getString(R.string.login_incorect_data), ShadowToast.getTextOfLatestToast());
        // The cleared preferences still hold user id 0, so the refused login stored nothing.
        assertEquals(0L, (long) prefs.userId().get());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registerChecksTheAddressAndPasswordBeforeSending() {
        activity.findViewById(R.id.btn_new_account).performClick();

        // An address with no @ is refused first; the second submit uses a valid address with a
        // 4-character password, so each toast names a single rule.
        submit("rider.example.com", AppHost.PASSWORD);
        assertEquals(activity.getString(R.string.validation_wrong_email), ShadowToast.getTextOfLatestToast());
        submit("short.pass@example.com", "pass");
        assertEquals(activity.getString(R.string.validation_password_too_short), ShadowToast.getTextOfLatestToast());

        assertEquals(0L, (long) prefs.userId().get());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginOfAFacebookLinkedMailAccountKnowsTheLink() throws Exception {
        AppHost.signIn("both@example.com");
        // Calls the link endpoint directly before preferences are cleared, so the server already
        // holds the link when the e-mail login arrives.
        new PostRequest("/users/fbtomail", new PostFbToMail("token-fb-1004"), activity).loadDataFromNetwork();
        prefs.clear();
        prefs.edit().firstSteps().put(true).apply();

        submit("both@example.com", AppHost.PASSWORD);

        // only the multiple-accounts check tells an e-mail login that Facebook is linked
        assertTrue(prefs.fb().get());
        assertEquals(NotificationsActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerModeShowsTheRulesPage() {
        activity.findViewById(R.id.btn_new_account).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_rules).getVisibility());

        activity.findViewById(R.id.content_rules).performClick();

        // The rules dialog's custom view is searched for its WebView, since the test does not fix
        // where it sits in that layout.
        WebView page = find(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView(), WebView.class);
        // The expected address is the mobile site string, the device language code and /rules;
        // with an English default locale that ends in en/rules.
        assertEquals(activity.getString(R.string.mobile_site_address) + Locale.getDefault().getLanguage() + "/rules",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void forgotPasswordChecksTheAddressAndSendsTheRequest() {
        activity.findViewById(R.id.tv_forgot_password).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText email = (EditText) dialog.findViewById(R.id.et_login);

        email.setText("not-an-address");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(R.string.validation_wrong_email), ShadowToast.getTextOfLatestToast());

        email.setText("someone@example.com");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(R.string.reset_password_sent), ShadowToast.getTextOfLatestToast());
    }

    /** Hands the login screen a Facebook sign-in as the SDK does after its own login activity. */
    private void facebookSignIn(String fbId) {
        // Only the token string, application id and user id are filled, the token string being the
        // fb id prefixed with token-; the other fields are null.
        AccessToken token = new AccessToken("token-" + fbId, "app", fbId, null, null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        // Both permission sets, granted and declined, are empty.
        activity.onSuccess(new LoginResult(token, new HashSet<String>(), new HashSet<String>()));
        AppHost.run(1500);
    }

    @Test
    public void newFacebookUserSkipsTheMergeAndOpensFirstSteps() {
        facebookSignIn("fb-1001");

        assertEquals("fb-1001", prefs.fbId().get());
        // The stored fb id, a user token beginning with FB, the fb flag and newUser together mark
        // a new Facebook session before the merge is skipped.
        assertTrue(prefs.userToken().get().startsWith("FB"));
        assertTrue(prefs.fb().get());
        assertTrue(prefs.newUser().get());
        activity.findViewById(R.id.footer_skip).performClick();
        AppHost.run(1500);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstStepsActivity_.class.getName(), next.getComponent().getClassName());
        // The profile handed on to first steps must carry is_facebook.
        assertTrue(((com.velralia.model.Profile) next.getSerializableExtra("profile")).is_facebook);
    }

    @Test
    public void newFacebookUserJoinsTheirMailAccount() throws Exception {
        // signIn returns the mail account's id, which the join must end up storing as the user id.
        long mailId = AppHost.signIn("joiner@example.com");
        prefs.clear();

        facebookSignIn("fb-1002");
        ((EditText) activity.findViewById(R.id.login)).setText("joiner@example.com");
        ((EditText) activity.findViewById(R.id.pass)).setText(AppHost.PASSWORD);
        activity.findViewById(R.id.footer_join).performClick();
        AppHost.run(1500);

        assertEquals(mailId, (long) prefs.userId().get());
        // A successful join clears newUser, since the Facebook login now belongs to an existing
        // account.
        assertFalse(prefs.newUser().get());
        assertEquals(FirstStepsActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joiningWithAWrongPasswordTellsTheUser() throws Exception {
        AppHost.signIn("guarded@example.com");
        prefs.clear();

        facebookSignIn("fb-1003");
        ((EditText) activity.findViewById(R.id.login)).setText("guarded@example.com");
        ((EditText) activity.findViewById(R.id.pass)).setText("password2");
        activity.findViewById(R.id.footer_join).performClick();
        AppHost.run(1500);

        // the refusal reaches the screen through the login-state event, and the dialog stays for another try
        assertEquals(activity.getString(R.string.login_incorect_data), ShadowToast.getTextOfLatestToast());
        // footer_join still being found shows the join dialog stayed open; newUser stays true
        // because nothing was merged.
        assertNotNull(activity.findViewById(R.id.footer_join));
        assertTrue(prefs.newUser().get());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Returns the view itself when it matches, otherwise searches the children in order, depth
     * first, and returns null when nothing in the tree matches; a null view is neither an instance
     * nor a ViewGroup, so it also gives null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
