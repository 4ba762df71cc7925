/*
 * An Android service that owns a ManagerStreaming and drives it from requests on the Otto bus. The
 * first onStartCommand creates the manager and registers the service on the bus, and an intent
 * with a "play" extra starts playback. EventStreamingRequest codes map 3 to play, -2 to pause, 1
 * to reposting the current state and -400 to stopping the service; onDestroy then unregisters and
 * releases the player.
 */
package com.weldatro.eska.streaming;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.weldatro.Otto.EventStreamingRequest;
import com.weldatro.Otto.EventStreamingState;
import com.weldatro.Otto.Otto;
import com.squareup.otto.Subscribe;

public class ServiceStreaming extends Service {

    ManagerStreaming mManagerStreaming;
    final String TAG = ServiceStreaming.class.getSimpleName();
    private boolean Debug = true;

    private void log(String msg) {
        if (Debug) {
            Log.d(TAG, msg);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");
        // Runs once, so repeated start commands reuse the same player and never register the
        // service on the bus twice.
        if(mManagerStreaming == null) {

            mManagerStreaming = new ManagerStreaming(this);

            Otto.getInstance().register(this);
        }

        if (intent!= null && intent.hasExtra("play")) {
            mManagerStreaming.play();
        }

        // If the system kills the service, it is not recreated until something starts it again.
        return Service.START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        // Unregisters before ending the manager, so no later request event reaches a released
        // player.
        Otto.getInstance().unregister(this);
        if (mManagerStreaming != null) {
            mManagerStreaming.end();
        }
    }

    @Subscribe
    public void onEventStreamingRequest(EventStreamingRequest event) {
        if (event.getRequest() == 3) {
            mManagerStreaming.play();
            log("REQUEST_START");
        }
        else if (event.getRequest() == -2) {
            mManagerStreaming.pause();
            log("REQUEST_STOP");
        }
        else if (event.getRequest() == 1) {
            // Answers a state query by reposting the manager's current state without changing it.
            Otto.getInstance().post(new EventStreamingState(mManagerStreaming.getState()));
            log("REQUEST_STATE");
        } else if (event.getRequest() == -400) {
            // onDestroy releases the player; releasing here too would call isPlaying on a
            // released player there.
            stopSelf();
            log("REQUEST_END");
        }
    }

}
