/*
 * Drives the streaming radio from the tracking screen under Robolectric. The first click on the
 * eska view starts playback, the second stops it and the third starts it again. Destroying the
 * screen then releases the player and leaves no ServiceStreaming running. The test reads the
 * player from the service itself, so that one instance can be checked through every step. Services
 * are run and the main looper is idled by hand, so each assertion follows the step that lets the
 * queued work run.
 */
package com.weldatro.eska.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.tracker.TrackerHost;
import com.velralia.tracker.TrackingActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ServiceStreamingTest {

    @Before
    public void setUp() {
        AppHost.start();
        TrackerHost.reset();
    }

    @After
    public void tearDown() {
        TrackerHost.stopAll();
    }

    @Test
    public void theRadioButtonPlaysTheStreamStopsItAndLeavingTheTrackerEndsIt() throws Exception {
        ActivityController<TrackingActivity_> screen = TrackerHost.startTracking(TrackerHost.startScreen("radio@example.com"));
        TrackingActivity_ tracking = screen.get();
        String radio = tracking.getString(R.string.server_radio);
        // The radio URL is registered as one hour of media (3600000 ms) that takes 300 ms to
        // prepare, so the shadow player can prepare it and reach the playing state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio), new ShadowMediaPlayer.MediaInfo(3600000, 300));

        tracking.findViewById(R.id.eskaView).performClick();
        TrackerHost.runServices(ServiceStreaming.class);
        // One second of main-looper time covers the 300 ms preparation delay, so playback has
        // started before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The player is read straight from the running service's manager field, so the later stop
        // and release checks apply to this same instance.
        MediaPlayer player = TrackerHost.service(ServiceStreaming.class).mManagerStreaming.mPlayer;
        assertEquals(DataSource.toDataSource(radio), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // While the stream plays, the eska image view is hidden; the next assertions expect it
        // visible again once playback stops.
        assertEquals(View.INVISIBLE, tracking.findViewById(R.id.eskaImageView).getVisibility());

        tracking.findViewById(R.id.eskaView).performClick();
        AppHost.run(100);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.eskaImageView).getVisibility());

        tracking.findViewById(R.id.eskaView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying());
        // Pausing, stopping and destroying the activity in lifecycle order is how the test leaves
        // the tracker before the services run again.
        screen.pause().stop().destroy();
        TrackerHost.runServices();
        // END is the MediaPlayer state after release, so the player must be released, and the
        // service lookup must give null.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(null, TrackerHost.service(ServiceStreaming.class));
    }
}
