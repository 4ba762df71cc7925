/*
 * Plays short clips from one SoundPool that a lazily created singleton shares. Clips are keyed by
 * a String path or an Integer resource id. load records each pending sample id in loading;
 * onLoadComplete moves it into loaded and plays it if play had queued it in playWhenLoaded.
 * initialLeft counts the clips of soundsStrings, so the listener hears once all of them have
 * finished, whether they loaded or not. The public methods and the load callback are synchronized,
 * so the maps are changed only under the instance lock.
 */
package com.weldatro.TextToSpeech;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Singleton SoundPool of the spoken clips, keyed by WAV file path or raw resource id. A clip asked
 * to play before it is loaded is loaded first and played once ready.
 */
public class SoundPoolManager implements SoundPool.OnLoadCompleteListener {

    private static SoundPoolManager instance;

    private SoundPool soundPool;
    private Context context;
    private ISoundPoolLoaded listener;
    private List<String> soundsStrings = new ArrayList<String>();
    /**
     * Key to the sample id of a ready clip.
     */
    private final HashMap<Object, Integer> loaded = new HashMap<Object, Integer>();
    /**
     * Sample id still loading, mapped back to its key so onLoadComplete can match it.
     */
    private final HashMap<Integer, Object> loading = new HashMap<Integer, Object>();
    private final HashSet<Object> playWhenLoaded = new HashSet<Object>();
    /**
     * Clips of soundsStrings still loading; onSoundLoaded fires when it reaches 0.
     */
    private int initialLeft;

    public static synchronized void CreateInstance() {
        if (instance == null) {
            instance = new SoundPoolManager();
        }
    }

    public static synchronized SoundPoolManager getInstance() {
        CreateInstance();
        return instance;
    }

    public synchronized void setSoundsStrings(List<String> sounds) {
        soundsStrings = sounds;
    }

    public synchronized boolean isInitialized() {
        return soundPool != null;
    }

    /**
     * Starts a new pool and loads every clip of setSoundsStrings.
     */
    public synchronized void InitializeSoundPool(Context context, ISoundPoolLoaded listener) {
        // Sample ids belong to one pool, so the maps are cleared along with the released pool.
        if (soundPool != null) {
            soundPool.release();
            loaded.clear();
            loading.clear();
            playWhenLoaded.clear();
        }
        this.context = context.getApplicationContext();
        this.listener = listener;
        // At most four clips sound at once.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(this);
        // Set before the loads start, because a clip that fails to load at once counts down during
        // the loop.
        initialLeft = soundsStrings.size();
        for (String path : soundsStrings) {
            load(path);
        }
    }

    /**
     * (Re)loads the file at path, e.g. after it was rewritten; the listener hears when it is ready.
     */
    public synchronized void addSound(String path) {
        if (soundPool != null) {
            load(path);
        }
    }

    public synchronized void playSound(String path) {
        play(path);
    }

    public synchronized void playSound(int resId) {
        play(resId);
    }

    private void play(Object key) {
        if (soundPool == null) {
            return;
        }
        Integer sampleId = loaded.get(key);
        if (sampleId != null) {
            // Left and right volume 1, priority 1, no loop, normal rate.
            soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
        } else {
            playWhenLoaded.add(key);
            // A clip that is already loading is not loaded twice when it is played again before it
            // is ready.
            if (!loading.containsValue(key)) {
                load(key);
            }
        }
    }

    private void load(Object key) {
        int sampleId = key instanceof String
                ? soundPool.load((String) key, 1)
                : soundPool.load(context, (Integer) key, 1);
        // SoundPool.load returns 0 when it cannot start the load. The pending play is then
        // dropped, and an initial clip still counts as done so onSoundLoaded can fire.
        if (sampleId != 0) {
            loading.put(sampleId, key);
        } else {
            playWhenLoaded.remove(key);
            countInitial(key);
        }
    }

    @Override
    public synchronized void onLoadComplete(SoundPool pool, int sampleId, int status) {
        Object key = loading.remove(sampleId);
        // Sample ids that are not in loading, such as those cleared by InitializeSoundPool, are
        // ignored.
        if (key == null) {
            return;
        }
        if (status == 0) {
            // On a reload, the previous sample stays playable until this point and is then
            // unloaded.
            Integer old = loaded.put(key, sampleId);
            if (old != null) {
                pool.unload(old);
            }
            if (key instanceof String) {
                listener.onSoundLoadedSuccess((String) key);
            } else {
                // The cast picks the int overload of the listener.
                listener.onSoundLoadedSuccess((int) (Integer) key);
            }
            if (playWhenLoaded.remove(key)) {
                pool.play(sampleId, 1f, 1f, 1, 0, 1f);
            }
        } else {
            playWhenLoaded.remove(key);
        }
        // Failed loads count as well, so one bad file does not hold back onSoundLoaded.
        countInitial(key);
    }

    private void countInitial(Object key) {
        // Example: three initial paths give initialLeft 3. The third completion brings it to 0 and
        // fires onSoundLoaded once; later reloads leave it at 0.
        if (initialLeft > 0 && soundsStrings.contains(key) && --initialLeft == 0) {
            listener.onSoundLoaded();
        }
    }
}
