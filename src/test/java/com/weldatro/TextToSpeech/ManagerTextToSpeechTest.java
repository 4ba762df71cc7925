/*
 * Robolectric test of spoken workout cues with a Polish voice. ShadowVoices replaces parts of
 * TextToSpeech: it reports the languages of the added voices, and it writes each synthesized file
 * before reporting it done on the main looper. loadClips() reaches into SoundPoolManager's private
 * fields and marks every pending clip as loaded, so that playback can be checked through
 * ShadowSoundPool. The test runs the countdown and the start announcement, then feeds GPS fixes
 * past the first kilometre.
 */
package com.weldatro.TextToSpeech;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.tracker.TrackerHost;
import com.velralia.util.Prefs_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagerTextToSpeechTest.ShadowVoices.class)
public class ManagerTextToSpeechTest {

    /** The TTS engine: lists its voices' languages and reports each file done a moment later. */
    @Implements(TextToSpeech.class)
    public static class ShadowVoices extends ShadowTextToSpeech {
        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            // Built from the voices added through addVoice, so in this test the Polish locale is
            // the only language available.
            Set<Locale> languages = new HashSet<>();
            for (Voice v : getVoices()) {
                languages.add(v.getLocale());
            }
            return languages;
        }

        @Implementation
        protected int synthesizeToFile(CharSequence text, Bundle params, File file, final String id) throws IOException {
            // Creates the file, empty, so its path exists by the time the engine reports it done.
            new FileOutputStream(file).close();
            // The parent method records the text for getLastSynthesizeToFileText.
            super.synthesizeToFile(text, params, file, id);
            // onDone is posted rather than called, so it arrives after synthesizeToFile returns,
            // as it would from a real engine.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getUtteranceProgressListener().onDone(id);
                }
            });
            return TextToSpeech.SUCCESS;
        }
    }

    @Before
    public void setUp() {
        AppHost.start();
        TrackerHost.reset();
    }

    @After
    public void tearDown() {
        TrackerHost.stopAll();
    }

    /** The sound system finishes loading every clip it was asked for. */
    private static ShadowSoundPool loadClips() {
        SoundPoolManager manager = SoundPoolManager.getInstance();
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(manager, "soundPool"));
        Map<Integer, Object> loading = ReflectionHelpers.getField(manager, "loading");
        // The values are copied to an array first, so the loop is not disturbed if the load
        // callbacks change the map.
        for (Object key : loading.values().toArray()) {
            // String values are file paths of synthesized clips; all other values are raw resource
            // ids.
            if (key instanceof String) {
                pool.notifyPathLoaded((String) key, true);
            } else {
                pool.notifyResourceLoaded((Integer) key, true);
            }
        }
        return pool;
    }

    @Test
    public void aPolishVoiceCountsDownAnnouncesTheStartAndEachKilometre() throws Exception {
        Locale polish = new Locale("pl", "PL");
        ShadowTextToSpeech.addVoice(new Voice("pl-pl", polish, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, new HashSet<String>()));
        Prefs_ prefs = new Prefs_(RuntimeEnvironment.getApplication());
        prefs.edit().isTtsEnabled().put(true).workoutCountdown().put(1).apply();
        NotificationsActivity_ main = TrackerHost.startScreen("voice@example.com");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Init success is delivered by hand through the stored listener.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppHost.run(200);
        // Marks the clips queued during init as loaded.
        loadClips();

        TrackerHost.startTracking(main);
        // 7000 ms covers both the countdown and the start announcement.
        AppHost.run(7000);
        ShadowSoundPool pool = loadClips();
        assertTrue(pool.wasResourcePlayed(R.raw.time_5));
        assertTrue(pool.wasResourcePlayed(R.raw.time_1));
        assertTrue(pool.wasPathPlayed(TTS.mPath + TTS.ACTIVITY_STARTED));

        for (int k = 1; k <= 13; k++) {
            // Each fix moves 0.0008° north, about 89 m. Thirteen fixes give 0.0104°, about 1.16
            // km, which is past the first kilometre.
            TrackerHost.fix(52.2297 + k * 0.0008, 21.0122);
        }
        AppHost.run(1200);
        // The first-kilometre announcement must be the last text sent for synthesis.
        assertTrue(shadowOf(tts).getLastSynthesizeToFileText().startsWith(TTS.getKmMap().get(1) + " kilometr"));
        // Loads the newly queued clips before the lap-time path is checked.
        pool = loadClips();
        assertTrue(pool.wasPathPlayed(TTS.mPath + TTS.LAP_TIME));
    }
}
