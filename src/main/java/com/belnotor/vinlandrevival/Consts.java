package com.belnotor.vinlandrevival;

import android.content.pm.ApplicationInfo;

/**
 * Build flag and service keys. The keys are placeholders: no real keys exist for this build.
 */
public class Consts
{
	public static boolean DEV_BUILD = false;

	public static String AppFly_KEY = "appsflyer-dev-key";
	public static String ElteNix_APP_KEY = "eltenix-app-key";
	public static String ElteNix_SECRET_KEY = "eltenix-secret-key";
	public static String FLURRY_KEY = "flurry-api-key";
	public static String MAIL_ADDRESS = "support@example.com";

	/**
	 * Needs FullscreenActivity.mSingleton; a debuggable package is a dev build.
	 */
	public static void Init()
	{
		DEV_BUILD = (FullscreenActivity.mSingleton.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
