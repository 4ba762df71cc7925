/*
 * Tapping the device row runs a timed BLE scan. It needs Bluetooth to be present and on, clears
 * old results, shows a progress dialog the user can't cancel, starts the LE scan and schedules
 * stopScan. A non-null mScanDialog marks a scan in progress, and both stopScan and onPause end the
 * scan through endScan, which clears it. Scan results reach mDevices only through addDevice on the
 * UI thread. The zone fields are filled from the prefs once the views exist and write each edit
 * straight back.
 */
package com.velralia.settings;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.util.Prefs_;

import java.util.LinkedHashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Heart-rate settings: the BLE monitor (a short LE scan, the picked MAC goes to pref hrDeviceMac)
 * and the lower limits of the five zones (prefs hr1 to hr5). Only shown when BLE is available.
 */
@TargetApi(18)
@EFragment(R.layout.fragment_settings_hr)
public class HrSettingsFragment extends Fragment {
    /**
     * Delay in milliseconds before stopScan runs, so a scan lasts five seconds.
     */
    private static final long SCAN_PERIOD = 5000;

    @ViewById(R.id.tv_hr_device)
    TextView tvDevice;
    @ViewById(R.id.et_hr1)
    EditText etHr1;
    @ViewById(R.id.et_hr2)
    EditText etHr2;
    @ViewById(R.id.et_hr3)
    EditText etHr3;
    @ViewById(R.id.et_hr4)
    EditText etHr4;
    @ViewById(R.id.et_hr5)
    EditText etHr5;
    @Pref
    Prefs_ prefs;

    private BluetoothAdapter mAdapter;
    private MaterialDialog mScanDialog;
    // MAC -> label, in the order the devices were found.
    private final Map<String, String> mDevices = new LinkedHashMap<String, String>();

    /**
     * One callback instance is kept so stopLeScan can stop the scan that startLeScan started with
     * it.
     */
    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A device is reported repeatedly while scanning; addDevice keys by MAC, so repeats
            // replace the label and add no entries.
            addDevice(device.getAddress(), device.getName());
        }
    };

    @Click(R.id.layout_hr_device)
    void onClick_device() {
        mAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Null when the device has no Bluetooth; the tap then does nothing.
        if (mAdapter == null)
            return;
        if (!mAdapter.isEnabled()) {
            // No scan is started this time; the user must tap again once Bluetooth is on.
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return;
        }
        // Cleared so results from an earlier scan aren't offered again.
        mDevices.clear();
        mScanDialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.hr_scanning)
                .progress(true, 0)
                .cancelable(false)
                .show();
        mAdapter.startLeScan(mScanCallback);
        // The call returns at once; its delay makes stopScan run SCAN_PERIOD later on the UI
        // thread.
        stopScan();
    }

    @UiThread
    void addDevice(String mac, String name) {
        // A device named "Belt" is listed as "Belt (" plus its MAC plus ")"; a device with no name
        // shows only its MAC.
        mDevices.put(mac, TextUtils.isEmpty(name) ? mac : name + " (" + mac + ")");
    }

    @UiThread(delay = SCAN_PERIOD)
    void stopScan() {
        // onPause already ended the scan.
        if (mScanDialog == null)
            return;
        endScan();
        if (mDevices.isEmpty()) {
            Toast.makeText(getActivity(), R.string.hr_no_devices, Toast.LENGTH_SHORT).show();
            return;
        }
        // The key array follows the same insertion order as values(), so the index of the label
        // picked in the dialog is also the index of its MAC.
        final String[] macs = mDevices.keySet().toArray(new String[mDevices.size()]);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.hr_device)
                .items(mDevices.values())
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence charSequence) {
                        // The MAC is stored, not the label, and showDevice then shows it in the
                        // row.
                        prefs.edit().hrDeviceMac().put(macs[which]).apply();
                        showDevice();
                    }
                }).show();
    }

    private void endScan() {
        // Setting mScanDialog to null afterwards makes a stopScan that is still pending return
        // early.
        mAdapter.stopLeScan(mScanCallback);
        mScanDialog.dismiss();
        mScanDialog = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause with no scan running has nothing to stop.
        if (mScanDialog != null)
            endScan();
    }

    @AfterTextChange({R.id.et_hr1, R.id.et_hr2, R.id.et_hr3, R.id.et_hr4, R.id.et_hr5})
    void onZoneChanged(Editable text, TextView tv) {
        // An empty field keeps the stored value.
        if (TextUtils.isEmpty(text))
            return;
        int value = Integer.parseInt(text.toString());
        Prefs_.PrefsEditor_ editor = prefs.edit();
        // The EditText that changed is compared by identity with the injected fields. The final
        // else covers etHr5, since only these five ids are bound.
        if (tv == etHr1)
            editor.hr1().put(value);
        else if (tv == etHr2)
            editor.hr2().put(value);
        else if (tv == etHr3)
            editor.hr3().put(value);
        else if (tv == etHr4)
            editor.hr4().put(value);
        else
            editor.hr5().put(value);
        // apply writes the pref asynchronously without blocking the UI thread.
        editor.apply();
    }

    @AfterViews
    void afterViews() {
        showDevice();
        etHr1.setText(String.valueOf(prefs.hr1().get()));
        etHr2.setText(String.valueOf(prefs.hr2().get()));
        etHr3.setText(String.valueOf(prefs.hr3().get()));
        etHr4.setText(String.valueOf(prefs.hr4().get()));
        etHr5.setText(String.valueOf(prefs.hr5().get()));
    }

    /**
     * Shows the stored MAC, or the none label when the stored value is empty.
     */
    void showDevice() {
        String mac = prefs.hrDeviceMac().get();
        if (mac.isEmpty())
            tvDevice.setText(R.string.hr_device_none);
        else
            tvDevice.setText(mac);
    }
}
