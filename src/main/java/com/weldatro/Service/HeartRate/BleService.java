/*
 * Keeps one GATT connection to a BLE heart-rate sensor and relays it over the Otto bus. A
 * REQUEST_START event connects to the address in the request, or else the one from the start
 * intent. The GATT callbacks then turn on notifications for the measurement characteristic and
 * turn each notification into an EventHeartRateData. mGatt, mState and mDeviceMac hold the
 * connection state and are changed by connect, close and the connection-state callback. Every
 * event goes out through post, so subscribers get events in the order they were queued.
 */
package com.weldatro.Service.HeartRate;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.weldatro.Otto.Events.HeartRate.EventBleServiceState;
import com.weldatro.Otto.Events.HeartRate.EventBleServiceStateChanged;
import com.weldatro.Otto.Events.HeartRate.EventHeartRateData;
import com.weldatro.Otto.Events.HeartRate.EventRequestHeartRate;
import com.weldatro.Otto.Otto;

import java.util.UUID;

/**
 * Connects to a BLE heart-rate monitor and posts its samples on the Otto bus. States sent in
 * EventBleServiceState: 0 disconnected, 1 connecting, 2 connected.
 */
@TargetApi(18)
public class BleService extends Service {

	String TAG = "BleService";

	/**
	 * Ids of the service, the characteristic and the descriptor that onServicesDiscovered and
	 * onCharacteristicChanged look up.
	 */
	static final UUID HR_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	static final UUID HR_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Otto calls subscribers on the posting thread, and the GATT callbacks run on a binder thread,
	 * so every event is posted from the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	BluetoothGatt mGatt;
	String mDeviceMac;
	/**
	 * Last state sent through setState, sent again on REQUEST_STATE and on a repeated
	 * REQUEST_START for the same device.
	 */
	int mState = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding gives no interface; requests arrive only as bus events.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered for the whole life of the service, so REQUEST_START and REQUEST_STATE events
		// reach it.
		Otto.getInstance().register(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The address is only stored here; the connection waits for a REQUEST_START. A null intent
		// keeps the stored address.
		if (intent != null)
			mDeviceMac = intent.getStringExtra("extra_device_mac");
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregistering before close stops a late REQUEST_START from opening a new connection
		// after the old one is closed.
		Otto.getInstance().unregister(this);
		close();
		super.onDestroy();
	}

	@Subscribe
	public void onEventRequestHeartRate(EventRequestHeartRate e) {
		RequestHeartRate r = e.getRequest();
		Log.d(TAG, "onEventRequestHeartRate() " + r.getCommand());
		switch (r.getCommand()) {
			case RequestHeartRate.REQUEST_START:
				// A request without an address falls back to the one from the start intent.
				connect(r.getmDeviceMac() != null ? r.getmDeviceMac() : mDeviceMac);
				break;
			case RequestHeartRate.REQUEST_STATE:
				post(new EventBleServiceState(mState));
				break;
		}
	}

	private void connect(String mac) {
		// A repeated request for the device already in use only reports the state.
		if (mGatt != null && mac != null && mac.equals(mDeviceMac)) {
			post(new EventBleServiceState(mState));
			return;
		}
		// Any earlier connection is closed first, so at most one GATT client stays open.
		close();
		mDeviceMac = mac;
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// A missing or malformed address, or an absent or disabled adapter, ends in state 0 with
		// mGatt left null.
		if (TextUtils.isEmpty(mac) || adapter == null || !adapter.isEnabled()
				|| !BluetoothAdapter.checkBluetoothAddress(mac)) {
			setState(0);
			return;
		}
		setState(1);
		// autoConnect false asks for a direct connection; the outcome arrives in
		// onConnectionStateChange.
		mGatt = adapter.getRemoteDevice(mac).connectGatt(this, false, mGattCallback);
	}

	private void close() {
		if (mGatt != null) {
			mGatt.close();
			// Clearing the field lets the next connect open a new connection instead of only
			// reporting the state.
			mGatt = null;
		}
	}

	private void setState(int state) {
		mState = state;
		post(new EventBleServiceState(state));
	}

	private void post(final Object event) {
		// Queued on the main looper, so events from binder-thread callbacks and from the caller's
		// thread reach subscribers in posting order.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Otto.getInstance().post(event);
			}
		});
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
			// mGatt is only read and changed on the main thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Callbacks from a connection that was already closed or replaced by connect
					// are dropped.
					if (gatt != mGatt)
						return;
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						setState(2);
						post(new EventBleServiceStateChanged(EventBleServiceStateChanged.ACTION_GATT_CONNECTED));
						// Discovery starts only after the connected state has been posted.
						gatt.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						// Closing on disconnect clears mGatt, so the next REQUEST_START for the
						// same address connects again.
						close();
						setState(0);
						post(new EventBleServiceStateChanged(EventBleServiceStateChanged.ACTION_GATT_DISCONNECTED));
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			post(new EventBleServiceStateChanged(EventBleServiceStateChanged.ACTION_GATT_SERVICES_DISCOVERED));
			BluetoothGattService service = gatt.getService(HR_SERVICE);
			// A failed discovery, or a sensor without the heart-rate service, stops here after the
			// discovered event has still been posted.
			if (status != BluetoothGatt.GATT_SUCCESS || service == null)
				return;
			BluetoothGattCharacteristic c = service.getCharacteristic(HR_MEASUREMENT);
			if (c == null)
				return;
			// Turning on notification locally is not enough; the sensor's client configuration
			// descriptor must also be written before notifications arrive.
			gatt.setCharacteristicNotification(c, true);
			BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
			if (d != null) {
				d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(d);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			if (!HR_MEASUREMENT.equals(c.getUuid()))
				return;
			// Flags bit 0 tells whether the value is a uint8 or a uint16.
			byte[] value = c.getValue();
			if (value == null || value.length < 2)
				return;
			// For value {0x00, 72}, bit 0 is clear and the uint8 at offset 1 gives 72. For {0x01,
			// 0x2C, 0x01}, the little-endian uint16 gives 300.
			int format = (value[0] & 1) != 0
					? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
			Integer bpm = c.getIntValue(format, 1);
			// getIntValue returns null when the value is too short for the format, for example
			// {0x01, 0x48} with only one byte after the flags.
			if (bpm == null)
				return;
			post(new EventBleServiceStateChanged(EventBleServiceStateChanged.ACTION_DATA_AVAILABLE));
			post(new EventHeartRateData(new DataHeartRate(System.currentTimeMillis(), bpm)));
		}
	};
}
