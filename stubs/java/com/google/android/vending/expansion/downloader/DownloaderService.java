// Stand-in for the expansion-file downloader library's download service. Google Play's licence and
// download server is not here, so it answers every client that the app is not licensed (state 15)
// and downloads nothing.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public abstract class DownloaderService extends Service
{
	public static final int STATE_FAILED_UNLICENSED = 15;
	private static final String TAG = "DownloaderService";

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE || msg.replyTo == null)
				return;
			Log.i(TAG, "client connected; licence check refused: state " + STATE_FAILED_UNLICENSED);
			try {
				msg.replyTo.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, STATE_FAILED_UNLICENSED, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "start: not licensed, nothing downloaded");
		return START_NOT_STICKY;
	}
}
