// Stand-in for Google Play Services' GoogleApiClient (games sign-in). With Play Services missing,
// every connect() fails, on the main looper, with the availability code and no resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Connect reads the availability code straight away but reports it later on the main looper, so
 * isConnected stays false until that post runs; onConnectionSuspended is never called.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final Context context;
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
		{
			this.context = context;
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(context, callbacks, failedListener);
		}
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connected = false;

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
	{
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect()
	{
		final int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		Log.i("GoogleApiClient", "connect: Play Services status " + code);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				connected = code == ConnectionResult.SUCCESS;
				if (connected)
					callbacks.onConnected(null);
				else
					failedListener.onConnectionFailed(new ConnectionResult(code, null));
			}
		});
	}

	public boolean isConnected()
	{
		return connected;
	}
}
