/*
 * Wraps a Facebook SDK session for the engine. OpenSession opens the active session, and once it
 * is open a "me" request reads the user's name, which becomes the login result. GetMyInfo and
 * GetMyFriends pass the raw Graph answer to NativeEngine, or an empty string on error.
 * publishStory only logs its outcome. GetMyInfo, GetMyFriends and publishStory use mSession, so
 * OpenSession must have set it first, and every result arrives later on a callback.
 */
package com.belnotor.vinlandrevival;

import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook login and Graph calls for the engine; every result goes back through NativeEngine.
 */
public class BLFacebook
{
	/**
	 * Set by OpenSession and cleared by CloseSession; it is null before the first open.
	 */
	Session mSession = null;

	public void OpenSession()
	{
		// Passing true lets the SDK show its login UI when no cached token can be used. The
		// callback runs on each state change, not just once.
		mSession = Session.openActiveSession(FullscreenActivity.mSingleton, true, new Session.StatusCallback()
		{
			@Override
			public void call(Session session, SessionState state, Exception exception)
			{
				// An opened session reports through requestLoginName. Any other state except a
				// failed login, such as one still opening, reports nothing.
				if (session.isOpened())
					requestLoginName(session);
				else if (state == SessionState.CLOSED_LOGIN_FAILED)
				{
					Log.e("Facebook", "Login failed: " + exception);
					// A failed login sends an empty name, the same result a failed name lookup
					// gives.
					NativeEngine.onFacebookLoginResult("");
				}
			}
		});
	}

	public void CloseSession()
	{
		// closeAndClearTokenInformation also drops the cached token, so the next OpenSession
		// starts a new login instead of reusing it.
		if (mSession != null)
			mSession.closeAndClearTokenInformation();
		mSession = null;
	}

	public boolean IsSessionValid()
	{
		return mSession != null && mSession.isOpened();
	}

	public void GetMyInfo()
	{
		new Request(mSession, "me", null, "GET", new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				// On a Graph error the engine gets an empty string rather than the error body.
				NativeEngine.onFacebookGetMyInfoResult(response.getError() == null ? response.getRawResponse() : "");
			}
		}).executeAsync();
	}

	public void GetMyFriends()
	{
		new Request(mSession, "me/friends", null, "GET", new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				NativeEngine.onFacebookGetMyFriendsResult(response.getError() == null ? response.getRawResponse() : "");
			}
		}).executeAsync();
	}

	public void publishStory(String url, String title, String message, String image)
	{
		Bundle params = new Bundle();
		params.putString("link", url);
		params.putString("name", title);
		params.putString("message", message);
		params.putString("picture", image);

		// Posts link, name, message and picture to the user's feed. The result only reaches the
		// log and never the engine.
		new Request(mSession, "me/feed", params, "POST", new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				if (response.getError() != null)
					Log.e("Facebook", "Publish failed: " + response.getError());
				else
					Log.d("Facebook", "Published: " + response.getRawResponse());
			}
		}).executeAsync();
	}

	/**
	 * The engine's login result is the user's name, read from "me".
	 */
	private void requestLoginName(Session session)
	{
		new Request(session, "me", null, "GET", new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				String name = "";
				if (response.getError() == null)
				{
					try
					{
						// optString gives an empty string when "name" is absent, so the engine
						// sees the same result as for an error.
						name = new JSONObject(response.getRawResponse()).optString("name");
					}
					catch (JSONException e)
					{
						Log.e("Facebook", "Bad answer for me: " + e);
					}
				}
				NativeEngine.onFacebookLoginResult(name);
			}
		}).executeAsync();
	}
}
