/*
 * An ImageView that works as a play/pause toggle for a streaming service and talks to it only
 * through Otto bus events. A click posts an EventStreamingRequest code: 3 to play, -2 to pause.
 * From the paused state it first starts ServiceStreaming if that service is not running. The
 * EventStreamingState events that come back overwrite state and change the visuals: code 0 clears
 * the background and shows the logo, 1 runs an equalizer frame animation, and 100 shows a progress
 * spinner. setViews supplies the companion progress bar and logo image. Until setViews is called,
 * the state methods only change this view's own background.
 */
package com.weldatro.eska.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.weldatro.Otto.EventStreamingRequest;
import com.weldatro.Otto.EventStreamingState;
import com.weldatro.Otto.Otto;
import com.weldatro.eska.streaming.ServiceStreaming;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.util.Tools;

public class EskaView extends ImageView implements View.OnClickListener {

	private final String TAG = EskaView.class.getSimpleName();

	/**
	 * Both companion views stay null until setViews runs, which is why the state methods check
	 * mCircleProgressBar before touching either view.
	 */
	CircleProgressBar mCircleProgressBar;
	ImageView mImageView;
	static final int STATE_PAUSE = 0;
	static final int STATE_PLAY = 1;

	/**
	 * Set ahead of time by play and pause, then overwritten by every EventStreamingState, so it
	 * can also hold 100 (preparing).
	 */
	int state = STATE_PAUSE;



	AnimationDrawable frameAnimation;
	public EskaView(Context context) {
		super(context);
		init();
	}

	public EskaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EskaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EskaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void setViews(CircleProgressBar circleProgressBar, ImageView imageView) {
		log("setCircleProgressBar");
		mCircleProgressBar = circleProgressBar;
		mImageView = imageView;
		mImageView.setImageResource(R.drawable.eska_logo_go);

		// Replays the current state onto the newly supplied views. The 100 branch matches
		// statePreparing, except that here the logo becomes GONE instead of INVISIBLE.
		if (state == STATE_PAUSE) {
			mCircleProgressBar.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);

		} else if (state == STATE_PLAY) {
			mCircleProgressBar.setVisibility(View.GONE);
			mImageView.setVisibility(View.INVISIBLE);
		} else if (state == 100) {
			mCircleProgressBar.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.GONE);
		}

	}

	/**
	 * Every constructor calls this. It starts in the paused look, registers on the bus and posts
	 * request code 1. mRegistered stops onAttachedToWindow from registering a second time.
	 */
	public void init() {
		statePause();
		Otto.getInstance().register(this);
		mRegistered = true;
		setOnClickListener(this);

		Otto.getInstance().post(new EventStreamingRequest(1));
	}

	private boolean mRegistered;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mRegistered) {
			Otto.getInstance().register(this);
			mRegistered = true;
			Otto.getInstance().post(new EventStreamingRequest(1));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration made in init or onAttachedToWindow.
		if (mRegistered) {
			Otto.getInstance().unregister(this);
			mRegistered = false;
		}
	}

	/**
	 * play and pause only post a request and update state locally. The visuals change later, when
	 * the matching EventStreamingState arrives.
	 */
	public void play() {
		log("play");
		Otto.getInstance().post(new EventStreamingRequest(3));
		state = STATE_PLAY;
	}
	public void pause() {
		log("pause");
		Otto.getInstance().post(new EventStreamingRequest(-2));
		state = STATE_PAUSE;
	}

	public void statePlay() {
		if (mCircleProgressBar != null) {
			mCircleProgressBar.setVisibility(View.GONE);
			mImageView.setVisibility(View.INVISIBLE);
		}

		// The AnimationDrawable is read back from the background just set. Its start is deferred
		// with post so that it runs on a later pass of the UI thread instead of inline.
		setBackgroundResource(R.anim.anim_equalizer);
		invalidate();
		frameAnimation = (AnimationDrawable) getBackground();
		post(new Runnable() {
			public void run() {
				frameAnimation.start();
			} });
	}
	public void statePause() {
		// Resource id 0 removes the background, which also drops any equalizer animation that
		// statePlay set.
		setBackgroundResource(0);

		if (mCircleProgressBar != null) {
			mCircleProgressBar.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);
		}
		invalidate();
	}

	public void statePreparing() {

		if (mCircleProgressBar != null) {
			mCircleProgressBar.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.INVISIBLE);
		}
		invalidate();

	}

	@Override
	public void onClick(View v) {
		if (state == STATE_PAUSE)
		{
			// The service is started only from the paused state and only when it is not already
			// running. play() then posts its request in either case.
			if (!Tools.isServiceRunning(getContext(), "com.weldatro.eska.streaming.ServiceStreaming"))
			{
				Intent i = new Intent(getContext(), ServiceStreaming.class);
				i.putExtra("play", true);
				getContext().startService(i);
			}
			play();
		} else if (state == STATE_PLAY) {
			pause();
		}
	}
	private boolean Debug = true;
	private void log(String s) {if (Debug) Log.d(TAG, s);}
	@Subscribe
	public void onEventStreamingState(EventStreamingState event) {
		log("onEventStreamingState");
		// Any code is stored, even one no branch below handles. Such a code leaves the visuals
		// unchanged, and onClick then treats it as neither pause nor play.
		state = event.getState();
		if (event.getState() == 0) {
			log("STATE_PAUSED");
			statePause();
		} else if (event.getState() == 1) {
			log("STATE_PLAYING");
			statePlay();
		} else if (event.getState() == 100) {
			log("STATE_PREPARING");
			statePreparing();
		}
	}

}
