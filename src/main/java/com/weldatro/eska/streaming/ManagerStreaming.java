/*
 * Wraps one MediaPlayer that streams the URL held in the server_radio string resource. play
 * prepares the player asynchronously when it is not yet prepared and records the request in
 * currentRequest, so onPrepared can carry out a start or stop once preparation ends. pause resets
 * the player, so the next play has to prepare it again. setState posts each state change on the
 * Otto bus as an EventStreamingState. end releases the player, after which the manager cannot be
 * used.
 */
package com.weldatro.eska.streaming;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.weldatro.Otto.EventStreamingState;
import com.weldatro.Otto.Otto;
import com.velralia.R;

import java.io.IOException;

public class ManagerStreaming implements MediaPlayer.OnPreparedListener{

    final String TAG = ManagerStreaming.class.getSimpleName();
    private final boolean Debug = true;

    private void log(String msg) {
            Log.d(TAG, msg);
    }

    Context mContext;
    // 0 = stopped, 1 = playing, 100 = preparing
    int state = 0;
    // 3 = start requested, -2 = stop requested
    int currentRequest = 1;
    MediaPlayer mPlayer;
    /**
     * Set only by onPrepared and cleared by pause when it resets a playing player; play starts
     * playback directly only while this is true.
     */
    boolean isPrepared = false;

    public ManagerStreaming(Context context) {
        log("ManagerStreaming()");
        mContext = context;

        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
    }

    public void setState(int state) {
        this.state = state;
        // Posts on every call, so subscribers also see a repeated state value, not only real
        // changes.
        Otto.getInstance().post(new EventStreamingState(getState()));
    }
    public int getState() {
        return state;
    }
    private void prepare() {
        log("prepare()");
        try {
            // Set the data source to the remote URL
            mPlayer.setDataSource(mContext.getResources().getString(R.string.server_radio));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Preparation completes later in onPrepared; state 100 marks the wait so that another play
        // does not prepare a second time.
        mPlayer.prepareAsync();
        setState(100);
    }
    public void play() {
        log("play()");
        if (! isPrepared) {
            currentRequest = 3;

            // A play while preparing only records the request, and onPrepared then starts
            // playback.
            if (state != 100) prepare();
        } else {
            mPlayer.start();
            setState(1);
            currentRequest = 1;
            log("start()");
        }

    }
    public void pause() {
        log("pause()");
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            // Reset returns the player to idle and drops its data source, so isPrepared is cleared
            // and the next play goes through prepare again.
            mPlayer.reset();
            isPrepared = false;
            setState(0);
            log("stop()");
        } else {
            if (state == 100) {
                log("stop preparing()");
                // Records a stop as the pending request, so onPrepared does not start playback if
                // it still runs.
                currentRequest = -2;
                mPlayer.reset();
                setState(0);
            } else {
                log("not plaing!()");
            }

        }
    }

    public void end() {
        if (mPlayer.isPlaying()) mPlayer.pause();
        // Releases the player for good; ServiceStreaming calls this from onDestroy.
        mPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        log("prepared");
        // play on a prepared player starts it and sets currentRequest back to 1, so a later
        // preparation does not start playback unless play asks again.
        if (currentRequest == 3) play();
        else if (currentRequest == -2) pause();
    }
}
