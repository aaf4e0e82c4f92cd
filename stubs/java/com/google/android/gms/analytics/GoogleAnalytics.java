// Stand-in for Google Analytics (Play Services): makes Trackers that log the hits they are sent.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics
{
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId)
	{
		Log.i("GoogleAnalytics", "new tracker " + trackingId);
		return new Tracker(trackingId);
	}
}
