/*
 * Walks through the first-steps wizard that follows a first sign-in. Step 1 links a Facebook
 * account, step 2 asks for profile data through dialogs opened by touching each field, and step 3
 * starts the app. Each test opens the activity with a profile and drives it through touches,
 * dialogs and buttons. It then checks which step fragment sits in the content frame, the saved
 * preferences and what the server holds. Facebook is faked by setting an access token and calling
 * the step 1 fragment's onSuccess directly.
 */
package com.velralia.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.model.PostLogin;
import com.velralia.network.api.GetUserProfileRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.Prefs_;
import com.velralia.widget.numberpicker.NumberPicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FirstStepsActivityTest {

    /**
     * tearDown pauses it, so each test must have called open before it ends.
     */
    private ActivityController<FirstStepsActivity_> controller;
    private FirstStepsActivity_ activity;
    /**
     * The preferences the activity reads and writes; tests set them before opening and check them
     * afterwards.
     */
    private Prefs_ prefs;

    @Before
    public void setUp() {
        AppHost.start();
        prefs = new Prefs_(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // leaves the Otto bus and drops the Facebook session, which outlive the test
        controller.pause();
        AccessToken.setCurrentAccessToken(null);
    }

    /** Opens first steps as the login screen does after a first sign-in. */
    private void open(String email) throws Exception {
        AppHost.signIn(email);
        // Passes the profile the sign-in stored locally, as the login screen does.
        open(stored());
    }

    private void open(Profile profile) {
        // firstSteps stays false until the wizard ends; the start button sets it true, as the
        // first test checks.
        prefs.firstSteps().put(false);
        Intent intent = FirstStepsActivity_.intent(RuntimeEnvironment.getApplication()).profile(profile).get();
        controller = Robolectric.buildActivity(FirstStepsActivity_.class, intent).setup();
        activity = controller.get();
        AppHost.run(100);
    }

    private Profile stored() throws Exception {
        Dao<Profile, Long> profiles = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), OrmDbHelper.class).getDao(Profile.class);
        // Looks up the local profile by the user id kept in preferences; null when no row has that
        // id.
        return profiles.queryForId(prefs.userId().get());
    }

    private Object step() {
        // The fragment in the content frame is the current wizard step.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void connectFacebook(String fbId) {
        // Only the token string and the user id, set to the given Facebook id, are filled in.
        AccessToken token = new AccessToken("token-" + fbId, "app", fbId, null, null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        ((Step1FragmentTmp) step()).onSuccess(new LoginResult(token, new HashSet<String>(), new HashSet<String>()));
        AppHost.run(1500);
    }

    private static void touch(View field) {
        // A down and then an up event, then an idle of the main looper, so the dialog the field
        // opens is showing before the test looks for it.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(String text) {
        ((EditText) dialog().getCustomView().findViewById(R.id.et_text)).setText(text);
        // Confirms the text dialog after its field is filled.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    private DialogFragment datePicker() {
        // The birthdate picker is a fragment under the tag datepicker; null once it is dismissed.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
    }

    @Test
    public void connectFacebookFillInTheProfileAndStart() throws Exception {
        open("newcomer@example.com");
        assertTrue(step() instanceof Step1FragmentTmp);

        connectFacebook("fb-2001");
        // A Facebook id no one else uses is accepted: prefs mark Facebook as linked and the wizard
        // moves on to step 2.
        assertTrue(prefs.fb().get());
        assertTrue(step() instanceof Step2FragmentTmp);

        touch(activity.findViewById(R.id.step_2_name));
        type("Ann Rider");
        touch(activity.findViewById(R.id.step_2_gender));
        dialog().setSelectedIndex(1);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        touch(activity.findViewById(R.id.step_2_location));
        type("Gdansk");
        touch(activity.findViewById(R.id.step_2_birthdate));
        // Pressing the picker's done button keeps the date it opened with.
        datePicker().getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        touch(activity.findViewById(R.id.step_2_weight));
        ((NumberPicker) dialog().getCustomView().findViewById(R.id.np_value1)).setValue(72);
        ((NumberPicker) dialog().getCustomView().findViewById(R.id.np_value2)).setValue(5);
        // Whole part 72 and fraction 5 are saved together as 72.5, the weight checked below.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // btnConnect sends step 2's data, and the run lets the wizard move on after the reply.
        activity.findViewById(R.id.btnConnect).performClick();
        AppHost.run(1500);

        assertEquals(72.5f, prefs.weight().get(), 0.001f);
        assertTrue(step() instanceof Step3FragmentTmp);
        activity.findViewById(R.id.btn_start).performClick();
        assertTrue(prefs.firstSteps().get());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationsActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Reloads the profile from the server into the local database, so stored() then shows what
        // the server kept.
        new GetUserProfileRequest(activity).loadDataFromNetwork();
        assertEquals("Ann Rider", stored().getFullName());
        assertEquals("Gdansk", stored().getLocation());
    }

    @Test
    public void birthdatePickerOpensAgainAfterACancel() throws Exception {
        open("undecided@example.com");
        // btnSkip leaves step 1 without linking Facebook.
        activity.findViewById(R.id.btnSkip).performClick();
        AppHost.run(100);

        touch(activity.findViewById(R.id.step_2_birthdate));
        datePicker().getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling must remove the picker fragment; otherwise the next touch would find the old
        // one and the reopen check would prove nothing.
        assertNull(datePicker());

        touch(activity.findViewById(R.id.step_2_birthdate));
        assertNotNull(datePicker());
    }

    @Test
    public void reopeningTheWeightPickerKeepsTheChosenFraction() throws Exception {
        open("scales@example.com");
        activity.findViewById(R.id.btnSkip).performClick();
        AppHost.run(100);

        touch(activity.findViewById(R.id.step_2_weight));
        ((NumberPicker) dialog().getCustomView().findViewById(R.id.np_value1)).setValue(72);
        ((NumberPicker) dialog().getCustomView().findViewById(R.id.np_value2)).setValue(5);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        touch(activity.findViewById(R.id.step_2_weight));
        // The reopened picker is accepted unchanged, so it must still hold the chosen fraction and
        // keep 72.5.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(72.5f, prefs.weight().get(), 0.001f);
    }

    @Test
    public void facebookAccountOfAnotherUserIsRefusedAndTheStepsGoOn() throws Exception {
        PostLogin other = new PostLogin(RuntimeEnvironment.getApplication());
        other.setAccessToken("token-fb-2002");
        other.setFacebookId("fb-2002");
        // Logs in with Facebook id fb-2002 first, so that id already belongs to another account
        // when this test's user connects it.
        new PostRequest("/users/fblogin", other, RuntimeEnvironment.getApplication()).loadDataFromNetwork();
        open("second@example.com");

        connectFacebook("fb-2002");

        // The refusal shows as a toast, prefs keep Facebook unlinked, and the wizard still moves
        // on to step 2.
        assertEquals(activity.getString(R.string.account_facebook_connected_withdiffrent_account_p2), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.fb().get());
        assertTrue(step() instanceof Step2FragmentTmp);
    }

    @Test
    public void facebookUserOnlyGivesTheWeight() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PostLogin login = new PostLogin(app);
        login.setAccessToken("token-fb-2003");
        login.setFacebookId("fb-2003");
        new PostRequest("/users/fblogin", login, app).loadDataFromNetwork();
        // Stores the Facebook token and id in prefs so the profile request is made as that
        // Facebook account.
        prefs.edit().accessToken().put("token-fb-2003").fbId().put("fb-2003").apply();
        JSONObject me = new GetUserProfileRequest(app).loadDataFromNetwork();
        // Opens with the server's profile of the Facebook account instead of a locally stored one.
        open(new Gson().fromJson(me.get("result").toString(), Profile.class));

        // Step 1 is passed by itself, and step 2 keeps the data Facebook gave
        assertTrue(step() instanceof Step2FragmentTmp);
        assertFalse(activity.findViewById(R.id.step_2_name).isEnabled());
        activity.findViewById(R.id.btnConnect).performClick();
        // Connect is refused with the fill-all-fields toast while the weight is still empty.
        assertEquals(activity.getString(R.string.generic_fill_all_fields), ShadowToast.getTextOfLatestToast());
        touch(activity.findViewById(R.id.step_2_weight));
        // Accepting the weight picker unchanged is enough; the server then holds 60.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        activity.findViewById(R.id.btnConnect).performClick();
        AppHost.run(1500);

        assertTrue(step() instanceof Step3FragmentTmp);
        assertEquals(60f, onServerWeight(app), 0.01f);
    }

    private static float onServerWeight(Context app) throws Exception {
        JSONObject me = new GetUserProfileRequest(app).loadDataFromNetwork();
        // Reads result.weight from the server's profile as a float.
        return (float) me.getJSONObject("result").getDouble("weight");
    }
}
