/*
 * Schedules local notifications by id. SetNotif stores the time, the current title and the text,
 * then sets an RTC_WAKEUP alarm. RemoveNotif cancels the alarm and deletes the stored keys.
 * RestoreAllNotifs sets the alarm again for each stored notification whose time is still ahead.
 * The title is static state read when SetNotif runs, so SetNotifTitle must come before the
 * notifications it should label.
 */
package com.belnotor.vinlandrevival;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Local notifications: each one is kept in SharedPreferences (keys when_ID, title_ID, text_ID) and
 * fired by an alarm that starts NotificationReceiver.
 */
public class BLNotificationManager
{
	private static final String PREFS_NAME = "BLNotifications";

	/**
	 * Used by every later SetNotif until it is changed. Notifications already stored keep the
	 * title they were saved with.
	 */
	private static String mTitle = "";

	public static void SetNotifTitle(String title)
	{
		mTitle = title;
	}

	public static void SetNotif(int id, String text, long whenMillis, Context context)
	{
		// commit writes synchronously, so the entry is stored before the alarm is set.
		getPrefs(context).edit()
			.putLong("when_" + id, whenMillis)
			.putString("title_" + id, mTitle)
			.putString("text_" + id, text)
			.commit();
		setAlarm(context, id, mTitle, text, whenMillis);
	}

	public static void RemoveNotif(int id, Context context)
	{
		// Empty extras still match: a PendingIntent is found by request code and target, not by
		// extras, so this reaches the one SetNotif made for the id.
		PendingIntent pIntent = makeIntent(context, id, "", "");
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pIntent);
		// Cancelling the PendingIntent as well as the alarm keeps it from being fired later by
		// anything else that holds it.
		pIntent.cancel();
		forget(getPrefs(context), id);
	}

	public static void RemoveOldNotifs(Context context, long now)
	{
		SharedPreferences prefs = getPrefs(context);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
		{
			// Only when_ keys hold a time, and a time exactly equal to now counts as past. forget
			// removes the title and text with it.
			if (entry.getKey().startsWith("when_") && (Long) entry.getValue() <= now)
				forget(prefs, Integer.parseInt(entry.getKey().substring(5)));
		}
	}

	public static void RestoreAllNotifs(Context context)
	{
		SharedPreferences prefs = getPrefs(context);
		final long now = System.currentTimeMillis();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
		{
			// Skips title and text keys and any time already passed, so a past notification is
			// never set again.
			if (!entry.getKey().startsWith("when_") || (Long) entry.getValue() <= now)
				continue;
			final int id = Integer.parseInt(entry.getKey().substring(5));
			setAlarm(context, id, prefs.getString("title_" + id, ""), prefs.getString("text_" + id, ""), (Long) entry.getValue());
		}
	}

	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void forget(SharedPreferences prefs, int id)
	{
		prefs.edit().remove("when_" + id).remove("title_" + id).remove("text_" + id).commit();
	}

	private static void setAlarm(Context context, int id, String title, String text, long whenMillis)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, whenMillis, makeIntent(context, id, title, text));
	}

	/**
	 * The request code is the id, so a new alarm for an id replaces the old one; FLAG_UPDATE_CURRENT
	 * makes the replacing alarm carry the new extras.
	 */
	private static PendingIntent makeIntent(Context context, int id, String title, String text)
	{
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra("message", text);
		intent.putExtra("title", title);
		intent.putExtra("ID", id);
		return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
