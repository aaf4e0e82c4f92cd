// Stand-in for Google Analytics' Tracker: each hit, with the tracker's id and screen name, is logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker
{
	private final Map<String, String> params = new HashMap<String, String>();

	Tracker(String trackingId)
	{
		params.put("&tid", trackingId);
	}

	public void setScreenName(String screenName)
	{
		if (screenName == null)
			params.remove("&cd");
		else
			params.put("&cd", screenName);
	}

	public void send(Map<String, String> hit)
	{
		Map<String, String> sent = new TreeMap<String, String>(params);
		sent.putAll(hit);
		Log.i("GoogleAnalytics", "hit " + sent);
	}
}
