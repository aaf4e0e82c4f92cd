// Stand-in for the Facebook Android SDK's Session. There is no Facebook account or app here, so
// opening always ends in CLOSED_LOGIN_FAILED with an exception, reported on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	private SessionState state = SessionState.CREATED;

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback)
	{
		final Session session = new Session();
		session.state = SessionState.OPENING;
		Log.i("FacebookSDK", "Opening session, login UI " + allowLoginUI);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				session.state = SessionState.CLOSED_LOGIN_FAILED;
				Log.i("FacebookSDK", "Login failed: no Facebook account on this device");
				callback.call(session, session.state, new Exception("Log in attempt failed: no Facebook account on this device"));
			}
		});
		return session;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED;
	}

	public void closeAndClearTokenInformation()
	{
		state = SessionState.CLOSED;
		Log.i("FacebookSDK", "Session closed, token cleared");
	}

	/** Returns whether the result belonged to this session's login; no login activity is ever started here. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		Log.i("FacebookSDK", "Activity result " + requestCode + "/" + resultCode + " is not a login result");
		return false;
	}
}
