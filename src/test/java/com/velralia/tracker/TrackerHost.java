package com.velralia.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.notifications.NotificationsActivity_;
import com.weldatro.Otto.Otto;
import com.weldatro.Service.HeartRate.BleService;
import com.weldatro.Service.ServiceWorkout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Android's part for the tracker: runs the services the app starts and lists them as running,
 * destroys those that stop themselves, and is the GPS receiver (fixes one second apart).
 */
public final class TrackerHost {

    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static ActivityController<NotificationsActivity_> startScreen;
    private static int startId;

    private TrackerHost() {
    }

    /** A clean bus and no running services; the GPS provider is on. */
    public static void reset() {
        clearBus();
        running.clear();
        startScreen = null;
        listRunning();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Runs the services of the given types that the app asked to start, in order, after destroying
     * those that stopped themselves.
     */
    @SafeVarargs
    public static void runServices(Class<? extends Service>... types) {
        for (String name : new ArrayList<>(running.keySet())) {
            if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                running.remove(name).destroy();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> pending = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            pending.add(i);
        }
        for (Intent intent : pending) {
            for (Class<? extends Service> type : types) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    ServiceController<? extends Service> c = running.get(type.getName());
                    if (c == null) {
                        c = Robolectric.buildService(type, intent).create();
                        running.put(type.getName(), c);
                    }
                    c.withIntent(intent).startCommand(0, ++startId);
                }
            }
        }
        listRunning();
    }

    /** Runs the looper until the service has stopped itself (an intent service: its work is done), then ends it as Android does. */
    public static void awaitStopped(Class<? extends Service> type) {
        for (int i = 0; i < 200 && !shadowOf(service(type)).isStoppedBySelf(); i++) {
            AppHost.run(50);
        }
        AppHost.run(100);
        running.remove(type.getName()).destroy();
        listRunning();
    }

    /** Signs in and opens the start screen, its services running and a GPS fix in hand. */
    public static NotificationsActivity_ startScreen(String email) throws Exception {
        AppHost.signIn(email);
        startScreen = Robolectric.buildActivity(NotificationsActivity_.class).setup();
        NotificationsActivity_ main = startScreen.get();
        AppHost.run(1000);
        runServices(ServiceWorkout.class, BleService.class);
        AppHost.run(200);
        fix(52.2297, 21.0122);
        return main;
    }

    /** START on the start screen: the tracking screen it opens, which covers the start screen. */
    public static ActivityController<TrackingActivity_> startTracking(NotificationsActivity_ main) {
        main.findViewById(R.id.liner_gps).performClick();
        AppHost.run(200);
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (startScreen != null && startScreen.get() == main) {
            startScreen.pause().stop();
        }
        return Robolectric.buildActivity(TrackingActivity_.class, intent).setup();
    }

    /** Pause, end and confirm on the tracking screen: the summary it opens. */
    public static WorkoutSummaryActivity_ finish(TrackingActivity_ tracking) {
        tracking.findViewById(R.id.btn_stop).performClick();
        AppHost.run(100);
        tracking.findViewById(R.id.btn_end).performClick();
        press(DialogAction.POSITIVE);
        AppHost.run(300);
        return AppHost.next(tracking, WorkoutSummaryActivity_.class);
    }

    /** The camera button, and the camera app taking a picture into the file it was given. */
    public static void photo(TrackingActivity_ tracking) throws Exception {
        Robolectric.setupContentProvider(AppHost.MediaScanner.class, MediaStore.AUTHORITY);
        tracking.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(tracking).peekNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(tracking).receiveResult(camera, Activity.RESULT_OK, null);
    }

    public static void press(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    /** The system destroys a running service, e.g. for memory. */
    public static void kill(Class<? extends Service> type) {
        running.remove(type.getName()).destroy();
        listRunning();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> c = running.get(type.getName());
        return c == null ? null : (T) c.get();
    }

    /** Destroys what still runs (its managers leave the bus, its threads end), then clears the bus. */
    public static void stopAll() {
        for (ServiceController<? extends Service> c : new ArrayList<>(running.values())) {
            c.destroy();
        }
        running.clear();
        listRunning();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        clearBus();
    }

    /** A GPS fix 5 m accurate, then a second passes (GPS reports once a second). */
    public static void fix(double lat, double lon) {
        fix(lat, lon, 5);
    }

    public static void fix(double lat, double lon, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(l);
        long start = SystemClock.elapsedRealtime();
        AppHost.run(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, start + 1000 - SystemClock.elapsedRealtime())));
    }

    public static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void listRunning() {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    private static void clearBus() {
        ((Map<?, ?>) ReflectionHelpers.getField(Otto.getInstance(), "handlersByType")).clear();
        ((Map<?, ?>) ReflectionHelpers.getField(Otto.getInstance(), "producersByType")).clear();
    }
}
