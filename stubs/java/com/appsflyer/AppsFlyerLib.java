// Stand-in for the AppsFlyer SDK's AppsFlyerLib: logs the launch tracking and in-app events it is handed.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib
{
	private static String devKey;
	private static String currencyCode = "USD";

	public static void setAppsFlyerKey(String key)
	{
		devKey = key;
	}

	public static void setCurrencyCode(String code)
	{
		currencyCode = code;
	}

	public static void sendTracking(Context context)
	{
		Log.i("AppsFlyer", "launch tracking, key " + devKey + ", app " + context.getPackageName());
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue)
	{
		Log.i("AppsFlyer", "event " + eventName + " = " + eventValue + " (" + currencyCode + "), key " + devKey + ", app " + context.getPackageName());
	}
}
