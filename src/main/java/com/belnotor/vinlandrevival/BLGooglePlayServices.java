package com.belnotor.vinlandrevival;

import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Google Play Games sign-in. Connect() signs in quietly at start; ConnectWithCallback() is the
 * engine's login, which reports 0 (signed in) or 1 (failed) and may show the sign-in resolution.
 */
public class BLGooglePlayServices implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/** FullscreenActivity.onActivityResult handles this request code. */
	static final int REQUEST_RESOLVE = 4001;

	private GoogleApiClient mClient;
	private boolean mReportResult = false;
	boolean isConnected = false;

	public BLGooglePlayServices()
	{
		mClient = new GoogleApiClient.Builder(FullscreenActivity.mSingleton, this, this).build();
	}

	public void Connect()
	{
		mReportResult = false;
		mClient.connect();
	}

	public void ConnectWithCallback()
	{
		// A connected client gets no new connection callback, so answer at once.
		if (isConnected)
		{
			NativeEngine.onGPGSLoginResult(0);
			return;
		}
		mReportResult = true;
		mClient.connect();
	}

	public int IsAvailable()
	{
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(FullscreenActivity.mSingleton);
	}

	public String GetAccountName()
	{
		if (!isConnected)
			return "";
		return Games.getCurrentAccountName(mClient);
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		isConnected = true;
		if (mReportResult)
			NativeEngine.onGPGSLoginResult(0);
		mReportResult = false;
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		isConnected = false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		isConnected = false;
		Log.e("GPGS", "Connection failed: " + result.getErrorCode());
		// A quiet connect never shows UI and reports nothing.
		if (!mReportResult)
			return;
		mReportResult = false;

		if (result.hasResolution())
		{
			try
			{
				result.startResolutionForResult(FullscreenActivity.mSingleton, REQUEST_RESOLVE);
				return;
			}
			catch (IntentSender.SendIntentException e)
			{
				Log.e("GPGS", "Cannot start resolution: " + e);
			}
		}
		NativeEngine.onGPGSLoginResult(1);
	}
}
