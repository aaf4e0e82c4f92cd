// Stand-in for the Pushwoosh SDK's PushManager. There is no push service here: registration is
// answered, on the main looper, with a broadcast carrying REGISTER_ERROR_EVENT; sent tags are logged.
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class PushManager
{
	/** Broadcast with the registration result: extra REGISTER_EVENT (the push token) or REGISTER_ERROR_EVENT. */
	public static final String REGISTER_BROAD_CAST_ACTION = "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION";
	/** Broadcast with a received push: extra PUSH_RECEIVE_EVENT (the message JSON). */
	public static final String PUSH_RECEIVE_ACTION = "com.arellomobile.android.push.PUSH_RECEIVE_ACTION";

	public static final String REGISTER_EVENT = "REGISTER_EVENT";
	public static final String REGISTER_ERROR_EVENT = "REGISTER_ERROR_EVENT";
	public static final String PUSH_RECEIVE_EVENT = "PUSH_RECEIVE_EVENT";

	private final Context context;

	private PushManager(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public static PushManager getInstance(Context context)
	{
		return new PushManager(context);
	}

	public void onStartup(Context context)
	{
		Log.i("Pushwoosh", "startup for " + context.getPackageName());
	}

	public void registerForPushNotifications()
	{
		Log.i("Pushwoosh", "register for push notifications");
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Intent result = new Intent(REGISTER_BROAD_CAST_ACTION);
				result.setPackage(context.getPackageName());
				result.putExtra(REGISTER_ERROR_EVENT, "SERVICE_NOT_AVAILABLE: no push service on this device");
				context.sendBroadcast(result);
			}
		});
	}

	public static void sendTags(Context context, Map<String, Object> tags)
	{
		Log.i("Pushwoosh", "send tags for " + context.getPackageName() + ": " + tags);
	}
}
