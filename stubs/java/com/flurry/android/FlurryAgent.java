// Stand-in for the Flurry analytics SDK's FlurryAgent: logs each session start/end and event.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
	public static void onStartSession(Context context, String apiKey)
	{
		Log.i("FlurryAgent", "session start, key " + apiKey + ", app " + context.getPackageName());
	}

	public static void onEndSession(Context context)
	{
		Log.i("FlurryAgent", "session end, app " + context.getPackageName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		Log.i("FlurryAgent", "event " + eventId + " " + parameters);
	}
}
