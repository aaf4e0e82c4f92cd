/*
 * Broadcast receiver that logs each intent it receives and calls
 * BLNotificationManager.RestoreAllNotifs with the receiving context.
 */
package com.belnotor.vinlandrevival;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RebootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("Vikings", "Its alive after reboot!");
		BLNotificationManager.RestoreAllNotifs(context);
	}

}
