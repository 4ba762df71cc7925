/*
 * Robolectric test of a BLE heart-rate strap feeding both the start screen and a tracking counter.
 * setUp turns on the BLE feature and the adapter. The test then stores the strap's address in
 * Prefs_ and taps the heart-rate view. After that it plays the strap's part on the BleService's
 * mGatt: it offers an HR service, reports a connection and pushes measurements through beat(),
 * which calls the GATT callback directly.
 */
package com.weldatro.Service.HeartRate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.tracker.TrackerHost;
import com.velralia.tracker.TrackingActivity_;
import com.velralia.util.Prefs_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

    /**
     * Stored as hrDeviceMac before the start screen opens.
     */
    private static final String STRAP = "00:11:22:33:44:55";

    @Before
    public void setUp() {
        AppHost.start();
        TrackerHost.reset();
        Context app = RuntimeEnvironment.getApplication();
        // Both the BLE feature and an enabled adapter are set, so Bluetooth appears available to
        // the app.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        TrackerHost.stopAll();
    }

    /** The strap sends one heart-rate measurement (flags 0: the value is one byte). */
    private static void beat(BluetoothGatt gatt, int bpm) {
        BluetoothGattCharacteristic c = gatt.getService(BleService.HR_SERVICE).getCharacteristic(BleService.HR_MEASUREMENT);
        // bpm is cast to a signed byte, so 131 becomes -125. The "131" expected later therefore
        // needs the value to be read as unsigned.
        c.setValue(new byte[]{0, (byte) bpm});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        // Lets the posted UI update run before any text is checked.
        AppHost.run(200);
    }

    @Test
    public void theStrapsHeartRateShowsOnTheStartScreenAndOnTheCounter() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new Prefs_(app).edit().hrDeviceMac().put(STRAP).apply();
        NotificationsActivity_ main = TrackerHost.startScreen("heart@example.com");

        main.findViewById(R.id.bgl_hr).performClick();
        AppHost.run(100);
        // The progress bar stays visible while the strap is connecting.
        assertEquals(View.VISIBLE, main.findViewById(R.id.hrProgressBar).getVisibility());
        BluetoothGatt gatt = TrackerHost.service(BleService.class).mGatt;
        BluetoothGattService hr = new BluetoothGattService(BleService.HR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(BleService.HR_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The client configuration descriptor lets notifications be turned on for the measurement
        // characteristic.
        measurement.addDescriptor(new BluetoothGattDescriptor(BleService.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        hr.addCharacteristic(measurement);
        // Registered before the connection, so that service discovery finds it.
        shadowOf(gatt).addDiscoverableService(hr);
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        AppHost.run(100);
        // The progress bar is hidden once the strap is connected.
        assertEquals(View.GONE, main.findViewById(R.id.hrProgressBar).getVisibility());
        beat(gatt, 72);
        assertEquals("72", ((TextView) main.findViewById(R.id.tv_hr)).getText().toString());

        TrackingActivity_ tracking = TrackerHost.startTracking(main).get();
        // Five taps on the first counter are expected to leave it showing heart rate, as the
        // tv_counter_0 check below requires.
        for (int tap = 0; tap < 5; tap++) {
            tracking.findViewById(R.id.layout_counter0).performClick();
        }
        beat(gatt, 131);
        // Waits over a second so the counter can show the new beat.
        AppHost.run(1100);
        assertEquals("131", ((TextView) tracking.findViewById(R.id.tv_counter_0)).getText().toString());
    }
}
