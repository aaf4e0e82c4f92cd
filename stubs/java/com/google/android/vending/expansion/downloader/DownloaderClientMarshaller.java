// Stand-in for the expansion-file downloader library: starts the download service and gives the
// client a stub that binds it and turns the service's Messages into IDownloaderClient calls.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	/** What startDownloadServiceIfRequired answers: Google Play's licence check must come first. */
	private static final int LICENSE_CHECK_REQUIRED = 1;

	/** Messages to the client's Messenger: state in arg1; progress in the data Bundle. */
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final String PARAM_PROGRESS = "progress";

	/** Extra of the service's start Intent: what to launch when the download is done. */
	public static final String EXTRA_PENDING_INTENT = "EPI";

	public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService) {
		return new Stub(client, downloaderService);
	}

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		return start(context, notificationClient, serviceClass);
	}

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		return start(context, notificationClient, serviceClass);
	}

	// No expansion-file records from Google Play here, so the service is always started.
	private static int start(Context context, Parcelable notificationClient, Class<?> serviceClass) {
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return LICENSE_CHECK_REQUIRED;
	}

	private static class Stub implements IStub
	{
		private final IDownloaderClient mClient;
		private final Class<?> mServiceClass;
		private boolean mBound;

		private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ONDOWNLOADSTATE_CHANGED:
					mClient.onDownloadStateChanged(msg.arg1);
					break;
				case MSG_ONDOWNLOADPROGRESS:
					mClient.onDownloadProgress((DownloadProgressInfo) msg.getData().getSerializable(PARAM_PROGRESS));
					break;
				}
			}
		});

		private final ServiceConnection mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A host with no binder registered for the intent connects with null.
				if (service != null)
					mClient.onServiceConnected(new Messenger(service));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		Stub(IDownloaderClient client, Class<?> serviceClass) {
			mClient = client;
			mServiceClass = serviceClass;
		}

		@Override
		public Messenger getMessenger() {
			return mMessenger;
		}

		// The activity connects in both onStart and onResume, so a second connect is ignored.
		@Override
		public void connect(Context c) {
			if (!mBound)
				mBound = c.bindService(new Intent(c, mServiceClass), mConnection, Context.BIND_AUTO_CREATE);
		}

		@Override
		public void disconnect(Context c) {
			if (mBound) {
				mBound = false;
				c.unbindService(mConnection);
			}
		}
	}
}
