// Stand-in for the Facebook Android SDK's Graph Request. The Graph API can't be reached here and no
// session ever opens, so every request is answered (on the main looper) with an error Response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final String httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, String httpMethod, Callback callback)
	{
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void executeAsync()
	{
		Log.i("FacebookSDK", httpMethod + " " + graphPath + " " + parameters);
		final Exception error = session == null || !session.isOpened()
			? new Exception("An open session is required for " + graphPath)
			: new Exception("The Graph API is not reachable from here");
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Log.i("FacebookSDK", graphPath + " failed: " + error.getMessage());
				callback.onCompleted(new Response(null, error));
			}
		});
	}
}
