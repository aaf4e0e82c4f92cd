/*
 * Bridges the push library's broadcasts to the engine. registerReceivers listens for registration
 * and push-receive actions. Each intent, whether received that way or passed straight to
 * checkMessage, becomes a status string for NativeEngine. Tags are collected between
 * PrepareTagsSend and EndTagsSend and sent together as one map.
 */
package com.belnotor.vinlandrevival;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.arellomobile.android.push.PushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes push registration results and push messages to the engine, and sends the engine's tags.
 */
public class BLPushWoosh
{
	/**
	 * Holds tags until EndTagsSend. An AddTag with a name already present replaces its value.
	 */
	private Map<String, Object> mTags = new HashMap<String, Object>();

	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			checkMessage(intent);
		}
	};

	public void registerReceivers()
	{
		IntentFilter filter = new IntentFilter(PushManager.REGISTER_BROAD_CAST_ACTION);
		filter.addAction(PushManager.PUSH_RECEIVE_ACTION);
		FullscreenActivity.mSingleton.registerReceiver(mReceiver, filter);
	}

	public void unregisterReceivers()
	{
		// Must pair with registerReceivers, since unregistering a receiver that is not registered
		// throws.
		FullscreenActivity.mSingleton.unregisterReceiver(mReceiver);
	}

	public void checkMessage(Intent intent)
	{
		final Bundle extras = intent.getExtras();
		if (extras == null)
			return;

		// Only the first key found is reported, checked in this order.
		if (extras.containsKey(PushManager.REGISTER_EVENT))
			NativeEngine.onPushWooshStatusChanged("registered: " + extras.getString(PushManager.REGISTER_EVENT));
		else if (extras.containsKey(PushManager.REGISTER_ERROR_EVENT))
			NativeEngine.onPushWooshStatusChanged("register error: " + extras.getString(PushManager.REGISTER_ERROR_EVENT));
		else if (extras.containsKey(PushManager.PUSH_RECEIVE_EVENT))
			NativeEngine.onPushWooshStatusChanged("push message: " + extras.getString(PushManager.PUSH_RECEIVE_EVENT));
	}

	public void PrepareTagsSend()
	{
		mTags = new HashMap<String, Object>();
	}

	public void AddTag(String name, int value)
	{
		mTags.put(name, value);
	}

	public void AddTag(String name, String value)
	{
		mTags.put(name, value);
	}

	public void EndTagsSend()
	{
		PushManager.sendTags(FullscreenActivity.mSingleton, mTags);
		// A fresh map stops later AddTag calls from changing the map already handed to sendTags.
		mTags = new HashMap<String, Object>();
	}
}
