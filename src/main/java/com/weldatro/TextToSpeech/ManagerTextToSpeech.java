/*
 * Turns workout bus events into spoken audio feedback through the platform speech engine and the
 * shared SoundPoolManager. The constructor starts the engine with this object as its init
 * listener. On success and API 21 or later, onInit picks the first available locale whose country
 * is PL, builds a TtsDataPreparator around the engine, and only then registers on the Otto bus, so
 * no handler runs before the preparator exists. The preparator's done callbacks call
 * startSoundPool, which loads a fixed list of wav paths with this object as the load listener.
 * Timer events produce a lap clip that is added to the pool and played once it reports loaded,
 * while state and countdown events play clips that are already loaded.
 */
package com.weldatro.TextToSpeech;

import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Events.Workout.EventWorkoutCountdown;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateChanged;
import com.weldatro.Otto.Events.Workout.EventWorkoutTimer;
import com.weldatro.Otto.Otto;
import com.squareup.otto.Subscribe;
import com.velralia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

public class ManagerTextToSpeech implements TextToSpeech.OnInitListener, TtsDataPreparator.ITtsDone, ISoundPoolLoaded
{
	private final String TAG = this.getClass().getSimpleName();
	boolean DEBUG = true;

	private Context mContext;
	private TextToSpeech mTts;
	private TtsDataPreparator mTtsDataPreparator;
	/**
	 * Last announced distance, kept as a whole multiple of 1000 of the timer's distance value; it
	 * starts at 0.
	 */
	long distance;
	long timeStamp;
	long tmp = 0;
	/**
	 * Last workout state code that played a sound; it starts at -1, so the first state seen counts
	 * as a change.
	 */
	int state;


	/**
	 * Engine initialization completes asynchronously in onInit, which finishes the setup.
	 */
	public ManagerTextToSpeech(final Service service, Executor executor)
	{
		mContext = service.getApplicationContext();
		mTts = new TextToSpeech(mContext, this);
		state = -1;
		distance = 0;
		timeStamp = 0;

	}

	private void log(String toLog)
	{
		if(DEBUG)
			Log.d(TAG, toLog);
	}

	@Subscribe
	public void onEventServiceOnDestroy(EventServiceOnDestroy event)
	{
		if(event != null)
		{
			// Unregisters first, so no later bus event reaches a handler after the engine and
			// preparator are nulled.
			Otto.getInstance().unregister(this);
			mTts.stop();
			mTts.shutdown();
			mTtsDataPreparator = null;
			mTts = null;
		}
	}


	/**
	 * EVENT TIMERA
     */
	@Subscribe
	public void onEventWorkoutTimer(EventWorkoutTimer event)
	{
		if(event != null)
		{
			tmp ++;

			// Announces only after 1000 more units than the last announcement. For example, with
			// distance 0, a value of 2350 passes and distance becomes 2000, 2900 is then skipped,
			// and 3000 passes again.
			if(distance+1000 <= (long)event.getmTimer().getDistance())
			{
				log("distance: " + distance);
				// Integer division floors to the 1000 boundary just crossed, so several crossed
				// steps produce one announcement.
				distance = ((long)event.getmTimer().getDistance() / 1000) * 1000;
				log("distance: " + distance);
				// Above 60 steps (distance 61000 or more) nothing is prepared, but distance has
				// already moved on and later events still compare against it.
				if(distance / 1000 > 60)
				{
					log("Distance > 60 - RETURNING");
				}
				else
				{
					mTtsDataPreparator.createDataForTimer(event.getmTimer());
				}
			}
		}
	}

	@Subscribe
	public void onEvent(EventWorkoutStateChanged event)
	{
		// State is recorded only once the pool is ready, so a change that arrives earlier still
		// sounds after initialization.
		if(event != null && SoundPoolManager.getInstance().isInitialized())
		{
			if(state != event.getStateWorkout().getState())
			{
				state = event.getStateWorkout().getState();
				// Codes without a case are still recorded in state but play nothing.
				switch (event.getStateWorkout().getState())
				{
					case 2:
						SoundPoolManager.getInstance().playSound(TTS.mPath + "activity_paused.wav");
						break;
					case 3:
						SoundPoolManager.getInstance().playSound(TTS.mPath + "activity_stopped.wav");
						break;
					case 1000:
						SoundPoolManager.getInstance().playSound(TTS.mPath + "activity_started.wav");
						break;
				}
			}
		}
	}

	@Subscribe
	public void onEventWorkoutCountdown(EventWorkoutCountdown event)
	{
		if(event != null && SoundPoolManager.getInstance().isInitialized())
		{
			// Only the listed values have a clip: 6 plays the start-in clip, and any other value
			// is silent.
			switch (event.getCountdown())
			{
				case 1:
					SoundPoolManager.getInstance().playSound(R.raw.time_1); break;
				case 2:
					SoundPoolManager.getInstance().playSound(R.raw.time_2); break;
				case 3:
					SoundPoolManager.getInstance().playSound(R.raw.time_3); break;
				case 4:
					SoundPoolManager.getInstance().playSound(R.raw.time_4); break;
				case 5:
					SoundPoolManager.getInstance().playSound(R.raw.time_5); break;
				case 6:
					SoundPoolManager.getInstance().playSound(R.raw.time_start_in); break;
				case 10:
					SoundPoolManager.getInstance().playSound(R.raw.time_10); break;
				case 20:
					SoundPoolManager.getInstance().playSound(R.raw.time_20); break;
				case 30:
					SoundPoolManager.getInstance().playSound(R.raw.time_30); break;
				case 60:
					SoundPoolManager.getInstance().playSound(R.raw.time_60); break;
			}
		}
	}

	@Override
	public void onInit(int status)
	{
		log("onInit - START: " + status);
		if (status == TextToSpeech.SUCCESS)
		{
			// getAvailableLanguages needs API 21. Below that, on failure, or with no PL locale,
			// the bus is never joined and no feedback plays.
			if (Build.VERSION.SDK_INT >= 21)
			{
				Set<Locale> languages=mTts.getAvailableLanguages();
				for(Locale o : languages)
				{
					log("o.getCountry(): "+o.getCountry());
					// Only a Polish voice enables spoken workout feedback
					if (o.getCountry().equals("PL"))
					{
						mTts.setLanguage(o);
						mTtsDataPreparator = new TtsDataPreparator(mContext, mTts);
						mTtsDataPreparator.setListener(this);
						Otto.getInstance().register(this);
						break;
					}
				}
			}
		}
		log("onInit - END");
	}

	public void startSoundPool()
	{
		log("startSoundPool - START");
		// Creates the shared pool before its path list is set and it is initialized with this
		// object as the load listener.
		SoundPoolManager.CreateInstance();

		List<String> sounds = new ArrayList<String>();

		sounds.add(TTS.mPath + "activity_paused.wav");
		sounds.add(TTS.mPath + "activity_paused_automatic.wav");
		sounds.add(TTS.mPath + "activity_stopped.wav");
		sounds.add(TTS.mPath + "activity_started.wav");
		sounds.add(TTS.mPath + "time_1.wav");
		sounds.add(TTS.mPath + "time_2.wav");
		sounds.add(TTS.mPath + "time_3.wav");
		sounds.add(TTS.mPath + "time_4.wav");
		sounds.add(TTS.mPath + "time_5.wav");
		sounds.add(TTS.mPath + "time_10.wav");
		sounds.add(TTS.mPath + "time_20.wav");
		sounds.add(TTS.mPath + "time_30.wav");
		sounds.add(TTS.mPath + "time_60.wav");
		sounds.add(TTS.mPath + "time_start_in.wav");

		SoundPoolManager.getInstance().setSoundsStrings(sounds);
		// An initialization exception is only printed, and the method returns normally.
		try
		{
			SoundPoolManager.getInstance().InitializeSoundPool(mContext, this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		log("startSoundPool - END");
	}

	@Override
	public void onTtsAlredyPrepared()
	{
		log("onTtsAlredyPrepared - START");
		startSoundPool();
	}

	@Override
	public void onTtsPreparationSucces()
	{
		log("onTtsPreparationSucces - START");
		startSoundPool();
	}

	@Override
	public void onTtsTimerPreparationSucces()
	{
		log("onTtsTimerPreparationSucces - START");


		// The lap clip is loaded on demand, and playback waits for its load callback.
		SoundPoolManager.getInstance().addSound(TTS.mPath + TTS.LAP_TIME);
	}

	@Override
	public void onSoundLoadedSuccess(String id)
	{
		log("onSoundLoadedSuccess() " + id);

		// Only the lap clip is played on load; every other path is just logged.
		if(id.equals(TTS.mPath + TTS.LAP_TIME))
			SoundPoolManager.getInstance().playSound(TTS.mPath + TTS.LAP_TIME);


	}

	@Override
	public void onSoundLoadedSuccess(int id)
	{
		log("onSoundLoadedSuccess() " +  id);
	}

	@Override
	public void onSoundLoaded()
	{
		log("onSoundLoaded() - ALL ");

	}
}
