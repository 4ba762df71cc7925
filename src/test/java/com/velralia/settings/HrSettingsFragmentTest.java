/*
 * Drives the heart rate tab of the settings screen end to end. The test turns on Bluetooth LE on
 * the emulated device, signs a user in and opens settings for that user's stored profile. It then
 * picks the third tab, taps the device row and hands a fake strap to every scan callback the tap
 * registered. It lets the scan time run out, chooses the first device in the list dialog and types
 * two zone limits. Finally it checks that the scan stopped and that the device address and both
 * zones reached the preferences.
 */
package com.velralia.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.util.Prefs_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HrSettingsFragmentTest {

    @Test
    public void pickTheStrapFoundNearbyAndSetTheZones() throws Exception {
        AppHost.start();
        Context app = RuntimeEnvironment.getApplication();
        // The Bluetooth LE feature is what makes the heart rate tab exist. The granted connect
        // permission and the enabled adapter let the tap on the device row start a scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Dao<Profile, Long> profiles = OpenHelperManager.getHelper(app, OrmDbHelper.class).getDao(Profile.class);
        Profile me = profiles.queryForId(AppHost.signIn("hr@example.com"));
        // Settings gets the signed-in user's profile through the intent's `p` extra, so the tab
        // reads that user's data.
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, SettingsActivity_.intent(app).p(me).get()).setup().get();
        Prefs_ prefs = new Prefs_(settings);

        // the heart rate tab, there only with Bluetooth LE
        ((ViewGroup) ((ViewGroup) settings.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        // Idling the main looper lets the tab switch attach its fragment before the fragment list
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View hr = null;
        // The last HrSettingsFragment found wins; if there is none, `hr` stays null and the lookup
        // of the device text fails with a NullPointerException.
        for (android.support.v4.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof HrSettingsFragment) {
                hr = f.getView();
            }
        }
        TextView device = (TextView) hr.findViewById(R.id.tv_hr_device);
        assertEquals(settings.getString(R.string.hr_device_none), device.getText().toString());

        hr.findViewById(R.id.layout_hr_device).performClick();
        // The same fake device, at RSSI -60 and with an empty scan record, goes to each callback
        // the tap registered.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, new byte[0]);
        }
        // Six seconds of looper time let the scan run out so the list dialog of found devices can
        // be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ListView found = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        ((EditText) hr.findViewById(R.id.et_hr1)).setText("105");
        ((EditText) hr.findViewById(R.id.et_hr5)).setText("182");

        // An empty callback list shows that the scan was stopped once a device was chosen.
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
        assertEquals("00:11:22:33:44:55", prefs.hrDeviceMac().get());
        assertEquals("00:11:22:33:44:55", device.getText().toString());
        // The zones are read back as integers straight from the typed text, with no confirm step
        // in between.
        assertEquals(105, (int) prefs.hr1().get());
        assertEquals(182, (int) prefs.hr5().get());
    }
}
