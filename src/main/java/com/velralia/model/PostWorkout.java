/*
 * Holds the reply to a posted workout: its id, point-of-interest strings, a same-activity flag,
 * and the trophies and challenges it earned. The deprecated notifyAboutTrophies path posts one
 * system notification for each completed challenge, then one for each trophy, reading names from
 * those lists.
 */
package com.velralia.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.velralia.R;

import java.io.Serializable;
import java.util.ArrayList;

public class PostWorkout implements Serializable
{
	public long getId()
	{
		return id;
	}

	public boolean isSameActivity()
	{
		return this.same_activity;
	}

	public ArrayList<Trophy> getAchievements()
	{
		return achievements;
	}

	public ArrayList<Challenge> getChallenges()
	{
		return challenges;
	}

	public String[] getPoi()
	{
		return poi;
	}

	long id;
	String updated;
	String[] poi;
	boolean same_activity;
	/**
	 * Both lists start as empty lists rather than null.
	 */
	ArrayList<Trophy> achievements = new ArrayList<Trophy>();
	ArrayList<Challenge> challenges = new ArrayList<Challenge>();

	/***********OLD NOTIFICATION METHOD ***********/

	private static final int MODE_TROPHY = 1;
	/**
	 * Mode digit placed first in the notification id; challenges use 2 and trophies 1.
	 */
	private static final int MODE_CHALLENGE = 2;

	@Deprecated
	public void notifyAboutTrophies(Context ctx)
	{
		for(int i = 0; i < challenges.size(); i++)
		{
			sendNotification(ctx, MODE_CHALLENGE, i);
		}
		for(int i = 0; i < achievements.size(); i++)
		{
			sendNotification(ctx, MODE_TROPHY, i);
		}
	}


	/**
	 * The id parameter is an index into challenges or achievements, depending on mode. Both modes
	 * share the congratulations title and ticker, and only the message text differs.
	 */
	@Deprecated
	private void sendNotification(Context ctx, int mode, int id)
	{
		int ticker;
		String text;

		if(mode == MODE_CHALLENGE)
		{
			ticker = R.string.congratulations;
			text = ctx.getString(R.string.notification_ch_completed) + " \"" + challenges.get(id).getName() + "\"";
		}
		else
		{
			ticker = R.string.congratulations;
			text = ctx.getString(R.string.notification_trophy_gained) + " \"" + achievements.get(id).getName() + "\"";
		}


		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
				.setSmallIcon(R.drawable.ikona_notyfikacji)
				.setContentTitle(ctx.getString(ticker))
				.setContentText(text)
				.setTicker(ctx.getString(ticker));

		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = mBuilder.build();
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The notification is tagged with the workout id, and its id joins the mode and the index as
		// decimal digits. For example, workout 12, mode 2, index 0 gives id 20 under tag "12", so
		// items of one workout don't replace each other.
		mNotificationManager.notify(String.valueOf(this.id), Integer.valueOf(String.valueOf(mode) +String.valueOf(id)), notification);
	}

}
