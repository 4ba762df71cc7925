/*
 * Covers the profile tab of settings: editing fields, uploading a camera photo, linking and
 * unlinking Facebook, the lock on name and photo for Facebook profiles, and logout. `open` signs
 * in, starts the home screen, goes to settings through the drawer and clears earlier for-result
 * starts, so each test sees only what settings starts afterwards. `view`, `dialog`, `stored` and
 * `onServer` read back the tab's views, the newest dialog, the local database row and the server's
 * copy. `tearDown` pauses the home screen and clears the Facebook token so that neither leaks into
 * the next test.
 */
package com.velralia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.db.OrmDbHelper;
import com.velralia.info.FirstStepsActivity_;
import com.velralia.info.Step1FragmentTmp;
import com.velralia.login.LoginActivity_;
import com.velralia.model.Profile;
import com.velralia.network.api.GetUserProfileRequest;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.DateUtils;
import com.velralia.util.PhotoHelper;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsProfileFragmentTest {

    /**
     * Set in `open`; `tearDown` pauses it, which works because every test here calls `open` first.
     */
    private ActivityController<NotificationsActivity_> home;
    private SettingsActivity_ settings;
    private Prefs_ prefs;

    @Before
    public void setUp() {
        AppHost.start();
        prefs = new Prefs_(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // the start screen leaves the Otto bus, and the Facebook session ends: both outlive the test
        home.pause();
        AccessToken.setCurrentAccessToken(null);
    }

    /** Signs in, opens the app and goes to settings through the drawer. */
    private void open(String email) throws Exception {
        AppHost.signIn(email);
        home = Robolectric.buildActivity(NotificationsActivity_.class).setup();
        AppHost.run(1500);
        home.get().findViewById(R.id.tv_settings).performClick();
        settings = AppHost.next(home.get(), SettingsActivity_.class);
        // Drains every for-result start that is still queued. A later
        // `getNextStartedActivityForResult` then returns only what settings starts after this
        // point, and returns null if it starts nothing.
        while (shadowOf(settings).getNextStartedActivityForResult() != null) {
            // only what settings starts from here on
        }
    }

    /**
     * Looks only in the first SettingsProfileFragment attached to settings, and throws
     * AssertionError when the profile tab is not attached.
     */
    private View view(int id) {
        for (android.support.v4.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsProfileFragment) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no profile tab");
    }

    /**
     * Casts the newest dialog, so a call right after something other than a MaterialDialog opened
     * throws ClassCastException.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Looks up the local profile row by the user id in preferences. After logout that id is 0, and
     * the lookup returns null.
     */
    private Profile stored() throws Exception {
        Dao<Profile, Long> profiles = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), OrmDbHelper.class).getDao(Profile.class);
        return profiles.queryForId(prefs.userId().get());
    }

    /** What the server now returns for the own profile. */
    private Profile onServer() throws Exception {
        // Calls the profile request directly and maps the reply's `result` object onto Profile
        // with Gson, bypassing the local database.
        JSONObject reply = new GetUserProfileRequest(RuntimeEnvironment.getApplication()).loadDataFromNetwork();
        return new Gson().fromJson(reply.get("result").toString(), Profile.class);
    }

    @Test
    public void editNameBirthdateWeightAndPrivacy() throws Exception {
        open("editor@example.com");

        view(R.id.layout_name).performClick();
        ((EditText) dialog().getCustomView().findViewById(R.id.et_text)).setText("Ola Nowak");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(1000);
        view(R.id.layout_weight).performClick();
        ((NumberPicker) dialog().getCustomView().findViewById(R.id.np_value1)).setValue(80);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(1000);
        view(R.id.layout_birthdate).performClick();
        // The date picker is shown as a tagged DialogFragment, so the looper must idle before it
        // can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("datepicker")).getDialog()
                .findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        AppHost.run(1000);
        view(R.id.layout_privacy_others).performClick();
        // Index 0 is the choice the tab shows as `R.string.everything` and the server stores as
        // `FULL`.
        dialog().setSelectedIndex(0);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(1000);

        assertEquals("Ola Nowak", ((TextView) view(R.id.tv_name)).getText().toString());
        assertEquals(settings.getString(R.string.everything), ((TextView) view(R.id.tv_privacy_others)).getText().toString());
        assertEquals(80f, prefs.weight().get(), 0.01f);
        assertEquals("Ola Nowak", stored().getFullName());
        Profile server = onServer();
        assertEquals("Ola Nowak", server.getFullName());
        assertEquals(80f, server.getWeight(), 0.01f);
        assertEquals("FULL", server.getPrivacyOthers());
        // Done is pressed without changing the date, so the birthdate sent is the picker's
        // default, today's date.
        assertEquals(DateUtils.getCurrentDate(), server.getBirthDateFull());
        boolean told = false;
        // OR-accumulates over every broadcast sent, so the check passes if any one of them carries
        // the profile-updated action.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= SettingsProfileFragment.PROFILE_UPDATED.equals(i.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        open("photographer@example.com");
        // The provider is registered under the media store authority so that the photo handling
        // after the camera result has a provider to talk to.
        Robolectric.setupContentProvider(AppHost.MediaScanner.class, MediaStore.AUTHORITY);

        view(R.id.d_pic).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // A small 40 by 30 JPEG at quality 80 is written where the camera would put its picture,
        // before the result comes back.
        try (FileOutputStream out = new FileOutputStream(PhotoHelper.getFilePath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The result carries no data intent, so the photo the fragment uploads is the file written
        // above.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, null);
        AppHost.run(1500);

        assertNotNull(stored().getPhotoUrl());
        // Both reads of `stored()` and the server read must agree, so the URL was saved locally
        // and on the server.
        assertEquals(stored().getPhotoUrl(), onServer().getPhotoUrl());
    }

    @Test
    public void linkAndUnlinkFacebook() throws Exception {
        open("linker@example.com");
        CheckBox link = (CheckBox) view(R.id.cb_join_fb);
        assertFalse(link.isChecked());

        // Checking the box starts the first-steps screen for a result instead of linking at once.
        link.setChecked(true);
        ShadowActivity.IntentForResult steps = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FirstStepsActivity_.class.getName(), steps.intent.getComponent().getClassName());
        ActivityController<FirstStepsActivity_> stepsController = Robolectric.buildActivity(FirstStepsActivity_.class, steps.intent).setup();
        FirstStepsActivity_ firstSteps = stepsController.get();
        AccessToken token = new AccessToken("token-fb-3001", "app", "fb-3001", null, null, null, null, null);
        // The token is made current before `onSuccess` runs, so the login code finds a current
        // Facebook session.
        AccessToken.setCurrentAccessToken(token);
        ((Step1FragmentTmp) firstSteps.getSupportFragmentManager().findFragmentById(R.id.content))
                .onSuccess(new LoginResult(token, new HashSet<String>(), new HashSet<String>()));
        AppHost.run(1500);
        assertTrue(firstSteps.isFinishing());
        stepsController.pause();
        // The first-steps screen's own result code goes back to settings, and settings then
        // completes the link.
        shadowOf(settings).receiveResult(steps.intent, shadowOf(firstSteps).getResultCode(), null);

        assertTrue(prefs.fb().get());
        assertTrue(link.isChecked());
        assertTrue(onServer().is_facebook);

        // Unchecking unlinks with no extra screen; the assertions expect the flag cleared, the
        // stored access token emptied and the server flag false.
        link.setChecked(false);
        AppHost.run(2000);
        assertFalse(prefs.fb().get());
        assertTrue(prefs.accessToken().get().isEmpty());
        assertFalse(link.isChecked());
        assertFalse(onServer().is_facebook);
    }

    @Test
    public void facebookLinkedProfileKeepsNameAndPhotoFromFacebook() throws Exception {
        open("linked@example.com");
        // The Facebook flag is put straight into preferences after settings opened, with no link
        // step on the server.
        prefs.fb().put(true);

        view(R.id.layout_name).performClick();
        assertEquals(settings.getString(R.string.facebook_changewall), ShadowToast.getTextOfLatestToast());
        view(R.id.d_pic).performClick();
        // Null here means tapping the photo started no picker.
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToLogin() throws Exception {
        open("leaver@example.com");
        // A known `lastUpdate` value lets the test show that logout keeps it while clearing the
        // session fields.
        prefs.lastUpdate().put("2016-01-01 10:00:00");

        view(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);

        // User id 0 and an empty token mark the session as gone, and `firstSteps` set back to true
        // means the next sign-in runs first steps again.
        assertEquals(0L, (long) prefs.userId().get());
        assertTrue(prefs.userToken().get().isEmpty());
        assertEquals("2016-01-01 10:00:00", prefs.lastUpdate().get());
        assertTrue(prefs.firstSteps().get());
        assertNull(stored());
        assertTrue(home.get().isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity_.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The last analytics hit recorded must be the sign-out event, read from its `&ea` field.
        Map<String, String> hit = WeBikeApp.getTracker().getHits().get(WeBikeApp.getTracker().getHits().size() - 1);
        assertEquals("sign_out", hit.get("&ea"));
    }
}
