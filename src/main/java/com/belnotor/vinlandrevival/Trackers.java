/*
 * Lazily creates one Google Analytics tracker for each TrackerName on first request and caches it
 * in mTrackers. Every name gets a tracker built from the same id, chosen by Consts.DEV_BUILD. The
 * method is synchronized, so concurrent first calls create only one tracker.
 */
package com.belnotor.vinlandrevival;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Trackers {
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<Trackers.TrackerName, Tracker>();
	public enum TrackerName {APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER};
	public synchronized Tracker getTracker(TrackerName trackerId)
	{
		if(mTrackers.containsKey(trackerId) == false)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(FullscreenActivity.mSingleton);
			if(!Consts.DEV_BUILD)
				mTrackers.put(trackerId, analytics.newTracker("UA-XXXXXXXX-1"));
			else
				mTrackers.put(trackerId, analytics.newTracker("UA-XXXXXXXX-2"));
		}
		return mTrackers.get(trackerId);
	}
}
