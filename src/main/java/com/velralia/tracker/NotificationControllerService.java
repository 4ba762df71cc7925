/*
 * Handles the play and pause buttons of the workout notification. Each action records which button
 * was pressed, then binds to the location service with BIND_AUTO_CREATE. When the connection
 * arrives it calls setPause with true for pause and false for start, then unbinds at once.
 */
package com.velralia.tracker;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;

@EIntentService
public class  NotificationControllerService extends IntentService {

    private static final int START_COUNTER = 1;
    private static final int PAUSE_COUNTER = 2;

    public NotificationControllerService() {
        super(NotificationControllerService.class.getSimpleName());
    }

    /**
     * Written by startCounter or pauseCounter before binding and read later in onServiceConnected,
     * so it holds the most recent request.
     */
    int action;
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            LocationService.LocalBinder b = (LocationService.LocalBinder) binder;
            LocationService locService = b.getServerInstance();
            locService.setPause(action == PAUSE_COUNTER);
            // Unbinding on the same application context that bound this connection ends the short
            // binding as soon as the pause state is set.
            getApplicationContext().unbindService(this);
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Left empty; the subclass sends each intent by its action to startCounter or pauseCounter.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @ServiceAction
    void startCounter() {
        action = START_COUNTER;
        getApplicationContext().bindService(LocationService_.intent(getApplication()).get(), mConnection, BIND_AUTO_CREATE);
    }

    @ServiceAction
    void pauseCounter() {
        action = PAUSE_COUNTER;
        getApplicationContext().bindService(LocationService_.intent(getApplication()).get(), mConnection, BIND_AUTO_CREATE);
    }
}
