/*
 * Main activity that starts the game and forwards lifecycle, input and download events to it.
 * onCreate sets up analytics, in-app billing, push and Play Games, then starts ResourceUnpacker
 * with a downloader stub while the unpack layout is shown. startNativeView later swaps in
 * FullscreenView. Each later callback checks or updates shared state. The downloader stub is
 * connected and disconnected with the lifecycle, download callbacks write
 * resourceUnpacker.progress and isPause and update textView1, and mView stays null until the
 * native view exists. onCreate sets the static mSingleton, which GestureProcessor's constructor
 * needs.
 */
package com.belnotor.vinlandrevival;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.arellomobile.android.push.PushManager;
import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FullscreenActivity extends Activity implements IDownloaderClient
{
	private static final String PROPERTY_ID = "UA-00000000-0";

	/**
	 * Set in onCreate before anything else uses it. Other classes, such as GestureProcessor, use
	 * it as their Context, and the download callbacks use it to find textView1.
	 */
	static FullscreenActivity mSingleton = null;

	AssetManager assetManager;
	ResourceUnpacker resourceUnpacker;
	FullscreenView mView = null;
	BLGooglePlayServices mPlayServices;
	BLFacebook mFacebookManager;
	PurchaseManager mPurchaseManager;
	BLPushWoosh mPushWoosh;

	private IDownloaderService downloader_service;

	private IStub downloader_client_stub;
	private IStub mDownloaderClientStub;

	private IDownloaderService mRemoteService;

	public void Shutdown() {
		// finish() alone would leave the process running; System.exit(0) ends it right after.
		finish();
		System.exit(0);
	}

	/**
	 * Replaces the unpack layout with the game view. Once mView is non-null, onPause and onResume
	 * forward to the view and NativeEngine.
	 */
	public void startNativeView() {
		mView = new FullscreenView(getApplication());
		setContentView(mView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSingleton = this;

		// Runs before the steps below that read Consts fields such as DEV_BUILD and AppFly_KEY.
		Consts.Init();

		assetManager = getAssets();

		try {
			// Logs a Base64 SHA digest for each signing certificate of the named package. A
			// missing package or algorithm is ignored silently.
			PackageInfo info = getPackageManager().getPackageInfo("com.boolat.vinland", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		if (Consts.DEV_BUILD == false)
		{
			AppsFlyerLib.setAppsFlyerKey(Consts.AppFly_KEY);
			AppsFlyerLib.sendTracking(getApplicationContext());
		}

		mPurchaseManager = new PurchaseManager();
		// Binds the billing service with an explicit package. The connection object belongs to
		// mPurchaseManager and is unbound in onDestroy, so that instance must not be replaced.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mPurchaseManager.mServiceConnection, Context.BIND_AUTO_CREATE);

		mFacebookManager = new BLFacebook();

		PushManager pushManager = PushManager.getInstance(this);
		try
		{
			pushManager.onStartup(this);
		}
		catch(Exception ex)
		{
			Log.e("pushwoosh", "Cannot init: incorrect data in manifest");
		}

		pushManager.registerForPushNotifications();

		mPushWoosh = new BLPushWoosh();

		mPlayServices = new BLGooglePlayServices();

		mPlayServices.Connect();

		resourceUnpacker = new ResourceUnpacker();
		//начальная распаковка
		resourceUnpacker.downloader_client_stub = DownloaderClientMarshaller.CreateStub(mSingleton, ObbDownloaderService.class);

		// Starts unpacking. The download callbacks below feed the unpacker through its progress
		// and isPause fields.
		resourceUnpacker.execute();

		// Must be created here because onStart, which runs after onCreate, uses tracker to send
		// screen views.
		trackers = new Trackers();
		tracker = trackers.getTracker(Trackers.TrackerName.GLOBAL_TRACKER);

		// This layout provides textView1, which the download callbacks overwrite with status text.
		setContentView(R.layout.unpack);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The stub is disconnected while paused or stopped and reconnected in onStart and
		// onResume.
		if (resourceUnpacker.downloader_client_stub != null) {
			resourceUnpacker.downloader_client_stub.disconnect(this);
		}

		if (mView != null)
		{
			mView.onPause();
			NativeEngine.onPause();
		}

		// Receivers are unregistered here and registered again in onResume, so the two calls stay
		// paired.
		mPushWoosh.unregisterReceivers();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (resourceUnpacker.downloader_client_stub != null) {
			resourceUnpacker.downloader_client_stub.connect(this);
		}

		if (mView != null)
		{
			mView.onResume();
			NativeEngine.onResume();
		}

		mPushWoosh.registerReceivers();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Google Play Games sign-in result
		if (requestCode == BLGooglePlayServices.REQUEST_RESOLVE) {
			// A successful sign-in resolution reconnects if needed, or else reports 0 to native
			// code. Any other result reports 1.
			if (resultCode == RESULT_OK) {
				if (!mPlayServices.isConnected)
					mPlayServices.ConnectWithCallback();
				else
					NativeEngine.onGPGSLoginResult(0);
			}
			else
				NativeEngine.onGPGSLoginResult(1);
		}

		// in-app purchase result
		if (requestCode == mPurchaseManager.RESULT_CODE)
			mPurchaseManager.ReceivePurchaseWithIntent(data, resultCode);

		// The result is forwarded to the Facebook session only once one exists.
		if (mFacebookManager.mSession != null)
			mFacebookManager.mSession.onActivityResult(this, requestCode, resultCode, data);
	}

	private Tracker tracker;

	Trackers trackers;

	@Override
	protected void onStart() {
		super.onStart();

		if (resourceUnpacker.downloader_client_stub != null) {
			//expansion unpacker
			resourceUnpacker.downloader_client_stub.connect(this);
		}
		
		// A new session is started on every onStart. It is Resumed when native code already has a
		// GUID and New otherwise. onStop ends it as Closed and onDestroy as Terminated.
		ElteNix.init(getApplicationContext(), Consts.ElteNix_APP_KEY, Consts.ElteNix_SECRET_KEY);

		if (NativeEngine.IsGUIDExists()) {
			ElteNix.startSession(StartSessionEvent.Resumed);
		} else {
			ElteNix.startSession(StartSessionEvent.New);
		}

		// Opened on every start and closed in onStop; onDestroy also closes it in non-dev builds.
		FlurryAgent.onStartSession(getApplicationContext(), Consts.FLURRY_KEY);

		printKeyHash();

		// Set screen name.
		tracker.setScreenName("FullscreenActivity");

		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());
		// This screen name value will remain set on the tracker and sent with
		// hits until it is set to a new value or to null.

		tracker.send(new HitBuilders.AppViewBuilder()
		.set("11", "22").build());

	}

	@Override
	protected void onStop() {
		super.onStop();

		if (resourceUnpacker.downloader_client_stub != null) {
			resourceUnpacker.downloader_client_stub.disconnect(this);
		}
		ElteNix.endSession(EndSessionEvent.Closed);
		FlurryAgent.onEndSession(getApplicationContext());
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ElteNix.endSession(EndSessionEvent.Terminated);
		unbindService(mPurchaseManager.mServiceConnection);
		if(!Consts.DEV_BUILD){
			FlurryAgent.onEndSession(getApplicationContext());
		}
	}

	/**
	 * Same digest logging as in onCreate, but at error level, and lookup failures are logged
	 * instead of ignored.
	 */
	private void printKeyHash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"YOUR_PACKAGE_NAME", 
					PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("KeyHash:", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("KeyHash:", e.toString());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// After the push message is handled, the intent is reset to an empty one so that later
		// getIntent() calls do not return that message again.
		setIntent(intent);

		mPushWoosh.checkMessage(intent);

		setIntent(new Intent());

	}

	/**
	 * When lastKeyboardState is 1, key text goes to native code character by character. For
	 * example, ACTION_MULTIPLE with "ab" sends 'a' then 'b'. On ACTION_UP, the key's Unicode
	 * character is sent, or 8 for delete, and the event is consumed. Otherwise only a back-key
	 * ACTION_DOWN is forwarded, and the method returns false without calling super.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event)
	{
		if (NativeEngine.lastKeyboardState == 1)
		{
			if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			{
				for (int i = 0; i < event.getCharacters().length(); i++)
				{
					NativeEngine.onCharKeyReceive(event.getCharacters().charAt(i));
				}
				return true;
			}
			else if (event.getAction() == KeyEvent.ACTION_UP)
			{
				// getUnicodeChar() returns 0 for keys without a printable character; those fall
				// through to the delete check.
				int unicodeChar = event.getUnicodeChar();
				if (unicodeChar != 0)
				{
					NativeEngine.onCharKeyReceive(unicodeChar);
					return true;
				}

				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)// BACKSPACE emulation
					NativeEngine.onCharKeyReceive(8);
				return true;
			}
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			NativeEngine.onBackPressed();
		}
		return false;
	}

	static Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			int unpacked = msg.arg1;

			Bundle extras = msg.getData();
			String[] filenamesArray = extras.getStringArray("names");
		}
	};

	/**
	 * Starts the expansion download service when the received intent requires it. A missing
	 * package only prints a stack trace.
	 */
	public class SampleAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ObbDownloaderService.class);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		Log.e("State", "State:" + newState);

		// Only state 5 changes anything: it sets the status text and clears
		// resourceUnpacker.isPause. All other states are only logged.
		switch (newState) {
		case 5:
		{
			final TextView tv = (TextView) mSingleton.findViewById(R.id.textView1);
			tv.setText("Extracting resources");
			resourceUnpacker.isPause = false;
		}
		break;
		}

	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// The unpacker reads this shared progress object.
		resourceUnpacker.progress = progress;
		// Float division keeps the fraction. For example, 250 of 1000 gives 0.25, so the text
		// shows "(25%)". A zero total gives NaN or Infinity, which the int cast turns into 0 or
		// Integer.MAX_VALUE.
		String text = "Downloading resoures (" + (int) ((progress.mOverallProgress / (float) progress.mOverallTotal) * 100) + '%' + ')';
		final TextView tv = (TextView) mSingleton.findViewById(R.id.textView1);
		tv.setText(text);
	}

	@Override
	public void onServiceConnected(Messenger messenger) {
		// Wraps the service messenger in a proxy and hands it the stub's messenger, so the service
		// sends its progress and state callbacks to this activity.
		downloader_service = DownloaderServiceMarshaller.CreateProxy(messenger);
		downloader_service.onClientUpdated(resourceUnpacker.downloader_client_stub.getMessenger());
	}

	@Override
	public void onBackPressed(){
		// The back action is forwarded only while the native keyboard is not open.
		if(NativeEngine.lastKeyboardState != 1)
			NativeEngine.onBackPressed();
	}
}
