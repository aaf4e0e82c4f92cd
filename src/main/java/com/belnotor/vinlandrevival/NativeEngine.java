/*
 * Bridges the game's native library and Android. Native methods declared here carry setup, frame
 * steps, input, lifecycle events and login or purchase results into the library. The static Java
 * methods forward requests to managers held by FullscreenActivity.mSingleton, to analytics
 * libraries and to system services, so that field must be set before any of them runs. Analytics
 * events are built in three steps for each service: a create call returns an integer id,
 * set-attribute calls fill that event's parameters, and a send call reports the event and drops
 * the id. Static fields hold the pending events, the modal-dialog flag and the assumed
 * soft-keyboard state.
 */
package com.belnotor.vinlandrevival;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.consts.TutorialState;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NativeEngine {
    
    static {
        // Runs once when the class is first used, so the native methods below resolve against this
        // library before any of them can be called.
        System.loadLibrary("the_game_android");
    }
    
    public native static void init(int screenWidth, int screenHeight);
    public native static int step();
    
    /**
     * Pending ElteNix event: a name plus a parameter bag, kept in mStatEvents from creation until
     * it is sent.
     */
    static class ElteNix_StatEvent
    {
    	ElteNix_StatEvent(String eventName)
    	{
    		name = new String(eventName);
    	}
    	public String name;
    	public CustomEventParams params = new CustomEventParams();
    }
    /**
     * Pending ElteNix events keyed by the ids ElteNix_StatEvent hands out; an entry lives until
     * ElteNix_SendEvent removes it.
     */
    static Map<Integer, ElteNix_StatEvent> mStatEvents = new HashMap<Integer, ElteNix_StatEvent>();
    
    public native static void onTouch(int touchType, int x, int y);
    public native static void onZoomPinch(int x, float centerX, float centerY, float scale);
    public native static void onBackPressed();
    
    /**
     * Soft-keyboard state as last requested through SetScreenKeyboardVisibility, not as read from
     * the system; it starts at 0.
     */
    static int lastKeyboardState = 0;
    public native static void onCharKeyReceive(int charCode);
    
    /**
     * Pending Flurry event; parameters are kept as strings because FlurryAgent.logEvent takes a
     * string map.
     */
    static class Flurry_StatEvent
    {
    	Flurry_StatEvent(String eventName)
    	{
    		name = new String(eventName);
    	}
    	public String name;
    	public Map<String, String> params = new HashMap<String, String>();
    }
    /**
     * Pending Flurry events, keyed by the same rule as mStatEvents but counted separately, so an
     * id is valid only with its own service's methods.
     */
    static Map<Integer, Flurry_StatEvent> mStatEvents_FLurry = new HashMap<Integer, Flurry_StatEvent>();
    
    static class GA_StatEvent
    {
    	GA_StatEvent(String eventName)
    	{
    		name = new String(eventName);
    	}
    	public String name;
    	public Map<String, String> params = new HashMap<String, String>();
    }
    /**
     * Pending GA events; GA_SendEvent copies their string parameters into the hit with setAll.
     */
    static Map<Integer, GA_StatEvent> mStatEvents_GA = new HashMap<Integer, GA_StatEvent>();
    
    /**
     * Set by ShowMessageBox before it posts its dialog, and cleared by the dialog's OK handler on
     * the UI thread; volatile so the waiting thread sees that write.
     */
    static volatile boolean blocked = false;

    public native static void onDeviceLost();
    public native static void onPause();
    public native static void onResume();
    
    public native static void onPushWooshStatusChanged(String statusMessage);

    public native static void onFacebookLoginResult(String accountName);
    public native static void onFacebookGetMyInfoResult(String info);
    public native static void onFacebookGetMyFriendsResult(String jsonInfo);
    
    public native static void onPurchaseReceive(String sku, String purchaseOrderId, String oauthToken, String oauthStatusCode, String signature, boolean isSubscription);
    public native static void onPurchaseCancel();
    
    public native static void onGPGSLoginResult(int needsInstall);
    
    public static int isKeyboardShownByTest = 0;
    
    public static String getDataDir()
    {
    	// Game data lives in a GameData subfolder of the app's private files directory.
    	return FullscreenActivity.mSingleton.getFilesDir().getPath() + "/GameData";
    }

    public void WriteLog()
    {
    }
    
    public static void logString(String text)
    {
    	// Native log text goes out at error level under one fixed tag.
    	Log.e("c++ log", text);
    }
    
    public static void Facebook_Unlogin()
    {    
    	FullscreenActivity.mSingleton.mFacebookManager.CloseSession();
    }
    
    public static void Facebook_Login()
    {    
    	FullscreenActivity.mSingleton.mFacebookManager.OpenSession();
    }
    
    public static void Facebook_GetMyInfo()
    {    
    	FullscreenActivity.mSingleton.mFacebookManager.GetMyInfo();
    }	
    
    public static void Facebook_GetMyFriends()
    {    
    	FullscreenActivity.mSingleton.mFacebookManager.GetMyFriends();
    }	
    
    public static int Facebook_IsLogin()
    {    
    	boolean isValid = FullscreenActivity.mSingleton.mFacebookManager.IsSessionValid();
    	// Maps the session check to 1 for valid and 0 otherwise, the int form these bridge methods
    	// return.
    	return isValid == false ? 0 : 1;
    }	
    
    public static void Facebook_PublishHistory(String url, String title, String message, String image)
    {    
		FullscreenActivity.mSingleton.mFacebookManager.publishStory(url, title, message, image);
    }	
    
    
    public static void PuchaseInApp(String sku, String developerPayload)
    { 
    	FullscreenActivity.mSingleton.mPurchaseManager.PurchaseInApp(sku, developerPayload);
    }
    
    public static void ProcessNonconsumedTransactions()
    {
    	FullscreenActivity.mSingleton.mPurchaseManager.ProcessNonconsumedTransactions();
    }
    
    public static void ConsumeTransaction(String token)
    {
    	FullscreenActivity.mSingleton.mPurchaseManager.ConsumePurchase(token);
    }
    
    public static void ScheduleNotification(int NotificationID, int delayInSeconds, String loc_NotificationText)
    {
    	// Converts the delay to an absolute wall-clock time in milliseconds; the 1000L literal
    	// makes the product long, so a 3600-second delay becomes 3,600,000 ms added to the current
    	// time without int overflow.
    	BLNotificationManager.SetNotif(NotificationID, loc_NotificationText, (System.currentTimeMillis() + delayInSeconds * 1000L), FullscreenActivity.mSingleton);
    }
    
    public static void CancelNotification(int NotificationID)
    {
    	BLNotificationManager.RemoveNotif(NotificationID, FullscreenActivity.mSingleton);
    }
    
    public static void Pushwoosh_PrepareTagsSend() {
    	// All four Pushwoosh tag methods return without doing anything when Consts.DEV_BUILD is
    	// set.
    	if(Consts.DEV_BUILD)
    		return;
    	
    	FullscreenActivity.mSingleton.mPushWoosh.PrepareTagsSend();
    }
    
    public static void Pushwoosh_AddTagInt(String IDStr, int value) {
    	if(Consts.DEV_BUILD)
    		return;
    	
    	FullscreenActivity.mSingleton.mPushWoosh.AddTag(IDStr, value); 
    }
    
    public static void Pushwoosh_AddTagString(String IDStr, String value) {
    	if(Consts.DEV_BUILD)
    		return;
    	FullscreenActivity.mSingleton.mPushWoosh.AddTag(IDStr, value);
    }
    
    public static void Pushwoosh_EndTagsSend() {    
    	if(Consts.DEV_BUILD)
    		return;
    	
    	FullscreenActivity.mSingleton.mPushWoosh.EndTagsSend();
    }
    
    public static int GPGS_IsAvailable() {
    	// Returns 1 only when the availability status equals ConnectionResult.SUCCESS; any other
    	// status code gives 0.
    	return FullscreenActivity.mSingleton.mPlayServices.IsAvailable() == ConnectionResult.SUCCESS ? 1 : 0;
    }
    
    public static int GPGS_IsLogin() {
    	int result = 0;
    	
    	// Treats a missing play-services object as not logged in, and logs the connection flag on
    	// each call.
    	if(FullscreenActivity.mSingleton.mPlayServices != null)
    	{
    		Log.e("GPGS", "Is Login: " + FullscreenActivity.mSingleton.mPlayServices.isConnected);
    		
    		if(FullscreenActivity.mSingleton.mPlayServices.isConnected)
    			result = 1;
    	}
    	
    	return result;
    }
    
    public static void GPGS_Login() {
    	FullscreenActivity.mSingleton.mPlayServices.ConnectWithCallback();
    }
    
    public static String GPGS_GetAccountName() {
    	return FullscreenActivity.mSingleton.mPlayServices.GetAccountName();
    }
    
    public static void RateTheGame()
    {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	// Builds a market: URI from this app's own package name, so the view intent opens the
    	// game's store page.
    	intent.setData(Uri.parse("market://details?id=" + FullscreenActivity.mSingleton.getApplicationContext().getPackageName()));
    	FullscreenActivity.mSingleton.startActivity(intent);
    }
    
    public static void SendMail(String subject, String text_to_send, String mail_fail_str)
    {
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

    	// The message/rfc822 type limits the chooser to apps that handle email.
    	emailIntent.setType("message/rfc822");

    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Consts.MAIL_ADDRESS });
    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text_to_send);

    	try {
    	    FullscreenActivity.mSingleton.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    	} catch (ActivityNotFoundException ex) {
    	    // When no app can take the intent, the caller-supplied failure text is shown as a
    	    // short toast instead.
    	    Toast.makeText(FullscreenActivity.mSingleton, mail_fail_str, Toast.LENGTH_SHORT).show();
    	}    	
    }
    
    public static int isTablet()
    {
    	// The size class is the part of screenLayout selected by SCREENLAYOUT_SIZE_MASK; small and
    	// normal screens give 0.
    	Context context = FullscreenActivity.mSingleton;
    	// Both large and xlarge count as tablets.
    	boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        return  (xlarge || large) ? 1 : 0;
    }
    
    /**
     * Copies src into dst byte for byte; when dst is missing it first creates the directory path
     * and an empty dst, and an existing dst is overwritten from the start.
     */
    public static void copy(File src, File dst, String path) throws IOException {
        InputStream in = new FileInputStream(src);
       
        if(!dst.exists())
        {
        	new File(path).mkdirs();
            dst.createNewFile();
        }
        
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // Reads up to 1024 bytes at a time and writes exactly the count read, until read reports
        // no more data.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Checks the same files-dir/data/device.guid path that getUUID reads, so a false result means
     * the next getUUID call will create a new id.
     */
    public static boolean IsGUIDExists()
    {
    	final String sdPath = FullscreenActivity.mSingleton.getFilesDir().getPath();
    	final String uiDIR = sdPath + "/data";
    	final File uuidFile = new File(uiDIR + "/device.guid");
    	return uuidFile.exists();
    }
    
    /**
     * Returns a persistent device id kept in files-dir/data/device.guid. An existing file's
     * contents are returned as they are; otherwise a random UUID is generated, written there and
     * returned, so later calls give the same value.
     */
    public static String getUUID()
    {
    	final String sdPath = FullscreenActivity.mSingleton.getFilesDir().getPath();
    	final String uiDIR = sdPath + "/data";
    	File uuidFile = new File(uiDIR + "/device.guid");
    	String UUIDContainer = "";
    	
    	if(Consts.DEV_BUILD)
    	{ 
    		// Dev builds first copy an id file from an older folder on external storage over the
    		// private one, keeping the id the device had there.
    		final String oldDIR = Environment.getExternalStorageDirectory() + "/ExampleStudio/casual11";
    		final File olduuidFile = new File(oldDIR + "/device.guid");
    		if(olduuidFile.exists())
	    	{
	    		try {
					copy(olduuidFile, uuidFile, uiDIR);
					// Refreshes the File handle after the copy so the exists check below sees the
					// copied file.
					uuidFile = new File(uiDIR + "/device.guid");
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
    	}
    	
    	if(uuidFile.exists())
    	{
    		FileInputStream stream = null;
			try {
				stream = new FileInputStream(uuidFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
    		final int BUFFER_SIZE = 1024;
    		byte[] buffer = new byte[BUFFER_SIZE];
    		int size;
    		
    		try {
				// Appends each chunk decoded with the default charset; a 36-character UUID fits in
				// one 1024-byte read, so the loop normally runs once before read returns -1.
				while((size = stream.read(buffer, 0, BUFFER_SIZE)) != -1)
					UUIDContainer += new String(buffer, 0, size);
				
				stream.close();
			} catch (IOException e) {		
				Log.e("UUID PARSE ERROR", e.getMessage());
			}
    	}
    	else 
    	{
    		// The random UUID string is returned even if creating or writing the file fails, in
    		// which case the next call generates a different one.
    		UUIDContainer  = UUID.randomUUID().toString();
    		try
    		{
    			new File(uiDIR).mkdirs();
    			uuidFile.createNewFile();
            }
    		catch (IOException e) {
				e.printStackTrace();
			}
    		
    		try
	        {
	             final FileOutputStream stream = new FileOutputStream(uuidFile);
	             stream.write(UUIDContainer.getBytes());
	             stream.flush();
	             stream.close();
	        }
	        catch(Exception e)
	        {
	             e.printStackTrace();
	        }

    	}

    	return UUIDContainer;
    }
    
    // =======================================================
    // ElteNix_StatEvent Interface
    // =======================================================
    public static int ElteNix_StatEvent(String eventName)
    {
		// The new id is the largest live key plus one, so an empty map gives 1 and keys {1, 3}
		// give 4. Ids freed by sending can come back: if 4 is sent while 1 and 3 are still
		// pending, the next id is 4 again.
		int key = 0;
		
		for(Map.Entry<Integer, ElteNix_StatEvent> entry : mStatEvents.entrySet())
		{
		    if(key < entry.getKey())
		    	key = entry.getKey();
		}
		
        ++key;
        
        ElteNix_StatEvent event = new ElteNix_StatEvent(eventName);
		mStatEvents.put(key, event);
		
		return key;
    }
    
    public static void ElteNix_SendEvent(int eventId)
    {
    	// eventId must be a key returned by ElteNix_StatEvent and not yet sent. The entry is
    	// removed after sending, so each event goes out once.
    	ElteNix_StatEvent se = mStatEvents.get(eventId);

    	ElteNix.customEvent(se.name, se.params);
    	
    	mStatEvents.remove(eventId);
    }
    
    public static void ElteNix_SetAttrStr(int eventId, String name, String value)
    {
    	ElteNix_StatEvent se = mStatEvents.get(eventId);
        // Attributes go into the pending event's CustomEventParams; eventId must refer to an event
        // that has not been sent yet.
        se.params.putString(name, value);
    }  
    
    public static void ElteNix_SetAttrInt(int eventId, String name, int value)
    { 	
    	ElteNix_StatEvent se = mStatEvents.get(eventId);
        se.params.putInteger(name, value);
    }    	
    
    
    public static void ElteNix_SetAttrFloat(int eventId, String name, float value)
    {
    	ElteNix_StatEvent se = mStatEvents.get(eventId);
        se.params.putFloat(name, value);
    }
    
    public static void ElteNix_LevelUp(int level)
    {
    	ElteNix.levelUp(level);
    }
    
    public static void ElteNix_socialNetworkConnect(int socialNetwork)
    {
        // 1 selects Facebook and 2 GooglePlus; any other value reports nothing.
        if (socialNetwork == 1)
			ElteNix.socialNetworkConnect(SocialNetwork.Facebook);		
        
        if (socialNetwork == 2)
        	ElteNix.socialNetworkConnect(SocialNetwork.GooglePlus);      
    }
    
    public static void ElteNix_socialNetworkPost(int socialNetwork, String action)
    {
    	if (socialNetwork == 1)
			ElteNix.socialNetworkPost(SocialNetwork.Facebook, action);		
        
        if (socialNetwork == 2)
        	ElteNix.socialNetworkPost(SocialNetwork.GooglePlus, action); 	
    }
    
    public static void ElteNix_TutorialCompleted(int iState)
    {
    	// 0 means completed; every other value is reported as skipped.
    	if (iState == 0)
    	    ElteNix.tutorialCompleted(TutorialState.Completed);
        else
    	    ElteNix.tutorialCompleted(TutorialState.Skipped);
    }
   
    public static void AppsFlyer_TutorialCompleted(int iState)
    {         
       
         // Sends the raw state number as the event value string, so 0 becomes "0", and makes no
         // dev-build check.
         AppsFlyerLib.sendTrackingWithEvent(FullscreenActivity.mSingleton.getApplicationContext(), "tutorial_complete", "" + iState);
    }
    
    public static void ElteNix_PurchaseValidated(String sku) {
    	try
        {
    	    final String currencyCode = FullscreenActivity.mSingleton.mPurchaseManager.getInAppCurrensyCode(sku);
	    	final float priceValue = FullscreenActivity.mSingleton.mPurchaseManager.getInAppPriceFloat(sku);
	    	
	    	// Reports only when the sku has a currency code, a positive price and a pending order
	    	// id. Clearing lastOrderID afterwards means a second call for the same order sends
	    	// nothing until a new purchase sets it. Any exception from the purchase manager is
	    	// swallowed, so a failed lookup just skips the report.
	    	if(currencyCode.length() > 0 && priceValue > 0.0f && FullscreenActivity.mSingleton.mPurchaseManager.lastOrderID.length() > 0) {
	    		ElteNix.realPayment(FullscreenActivity.mSingleton.mPurchaseManager.lastOrderID, priceValue, sku, currencyCode);
	    		FullscreenActivity.mSingleton.mPurchaseManager.lastOrderID = "";
        }
        }
    			catch (Exception e)
    			{
    			}
    }
    
    public static void AppsFlyer_PurchaseValidated(String sku) {
    	if(Consts.DEV_BUILD)
    		return;
    	
        final String currencyCode = FullscreenActivity.mSingleton.mPurchaseManager.getInAppCurrensyCode(sku);
    	final float priceValue = FullscreenActivity.mSingleton.mPurchaseManager.getInAppPriceFloat(sku);
    	// Unlike the ElteNix report, this one checks no order id, so each call with a priced sku
    	// sends a purchase event.
    	if(currencyCode.length() > 0 && priceValue > 0.0f) 
    	{
    		AppsFlyerLib.setCurrencyCode(currencyCode);
    		// The price is sent as its float string, so 0.99f becomes "0.99", after the currency
    		// code is set.
    		AppsFlyerLib.sendTrackingWithEvent(FullscreenActivity.mSingleton.getApplicationContext(), "purchase", "" + priceValue);
    	}
    }
    
    public static int GetScreenKeyboardVisibility()
    {
    	// Returns the cached value from SetScreenKeyboardVisibility, not what the input method
    	// currently shows.
    	return lastKeyboardState;
    }
    
    // =======================================================
    // Flurry_StatEvent Interface
    // =======================================================
    public static int Flurry_StatEvent(String eventName)
    {
		// Same key rule as ElteNix_StatEvent, applied to the Flurry map: the largest live key
		// plus one, starting at 1.
		int key = 0;
		
		for(Map.Entry<Integer, Flurry_StatEvent> entry : mStatEvents_FLurry.entrySet())
		{
		    if(key < entry.getKey())
		    	key = entry.getKey();
		}
		
        ++key;
        
        Flurry_StatEvent event = new Flurry_StatEvent(eventName);
		mStatEvents_FLurry.put(key, event);
		
		return key;
    }
    
    public static void Flurry_SendEvent(int eventId)
    {
    	
    	Flurry_StatEvent se = mStatEvents_FLurry.get(eventId);
        // Flurry receives every attribute as a string, since the int and float setters convert
        // with String.valueOf.
        FlurryAgent.logEvent(se.name, se.params);
        
    	mStatEvents_FLurry.remove(eventId);
    }
    
    public static void Flurry_SetAttrStr(int eventId, String name, String value)
    {
    	Flurry_StatEvent se = mStatEvents_FLurry.get(eventId);
        se.params.put(name, value);
    }  
    
    public static void Flurry_SetAttrInt(int eventId, String name, int value)
    { 	
    	Flurry_StatEvent se = mStatEvents_FLurry.get(eventId);
        
        se.params.put(name, String.valueOf(value));
    }    	
    
    
    public static void Flurry_SetAttrFloat(int eventId, String name, float value)
    {
    	Flurry_StatEvent se = mStatEvents_FLurry.get(eventId);
        se.params.put(name, String.valueOf(value));
    }
    
    
    // =======================================================
    // GA_StatEvent Interface
    // =======================================================
    public static int GA_StatEvent(String eventName)
    {
		// Same key rule as ElteNix_StatEvent, applied to the GA map.
		int key = 0;
		
		for(Map.Entry<Integer, GA_StatEvent> entry : mStatEvents_GA.entrySet())
		{
		    if(key < entry.getKey())
		    	key = entry.getKey();
		}
		
        ++key;
        
        GA_StatEvent event = new GA_StatEvent(eventName);
		mStatEvents_GA.put(key, event);
		
		return key;
    }
    
    public static void GA_SendEvent(int eventId)
    {
    	
    	GA_StatEvent se = mStatEvents_GA.get(eventId);
    	// Sends through the global tracker, with the event name as the action and the string
    	// attributes copied in via setAll.
    	FullscreenActivity.mSingleton.trackers.getTracker(Trackers.TrackerName.GLOBAL_TRACKER)
    			.send(new HitBuilders.EventBuilder().setAction(se.name).setAll(se.params).build());
        
    	mStatEvents_GA.remove(eventId);
    }
    
    public static void GA_SetAttrStr(int eventId, String name, String value)
    {
    	GA_StatEvent se = mStatEvents_GA.get(eventId);
        se.params.put(name, value);
    }  
    
    public static void GA_SetAttrInt(int eventId, String name, int value)
    { 	
    	GA_StatEvent se = mStatEvents_GA.get(eventId);
        se.params.put(name, String.valueOf(value));
    }    	
    
    
    public static void GA_SetAttrFloat(int eventId, String name, float value)
    {
    	GA_StatEvent se = mStatEvents_GA.get(eventId);
        se.params.put(name, String.valueOf(value));
    }
    
    
    public static int HaveOnScreenKeyboard()
    {
    	// Always reports that an on-screen keyboard is available.
    	return 1;
    }
    
    public static String GetBuildVersion()
    {
    	String app_ver = "unknown";
    	  try {
    		  // Reads versionName from the package info, keeping "unknown" when the package lookup
    		  // fails.
    		  app_ver = FullscreenActivity.mSingleton.getPackageManager().getPackageInfo(FullscreenActivity.mSingleton.getPackageName(), 0).versionName;
    	  } 
    	  catch (PackageManager.NameNotFoundException e) {
			Log.v("GetBuildVersion", e.getMessage());
	      }
    	return app_ver;
    }
    
    public static String GetBuildNumber()
    {
    	String app_ver = "unknown";
    	  try {
    		  // Same lookup as GetBuildVersion, but returns the integer versionCode as a string.
    		  app_ver = String.valueOf(FullscreenActivity.mSingleton.getPackageManager().getPackageInfo(FullscreenActivity.mSingleton.getPackageName(), 0).versionCode);
    	  } 
    	  catch (PackageManager.NameNotFoundException e) {
			Log.v("GetBuildVersion", e.getMessage());
	      }
    	return app_ver;
    }
    
    public static String GetDevice()
    {
    	return Build.MODEL;
    }
    
    public static String GetManufacturer()
    {
    	return Build.MANUFACTURER;
    }    
    
    public static String GetSerial()
    {
    	return Build.SERIAL;
    }
    
    public static String GetOSCodeName()
    {
    	return Build.VERSION.RELEASE;
    }
    
    public static int GetOSNumber()
    {
    	return Build.VERSION.SDK_INT;
    }
    
    public static String GetOSFingerprint()
    {
    	// Joins the release name, API level, kernel version from the os.version property and the
    	// primary CPU ABI into one readable line.
    	return "Android " + Build.VERSION.RELEASE + " (api " + Build.VERSION.SDK_INT + ", kernel " +  System.getProperty("os.version") + ", abi " +  Build.CPU_ABI+ ")";
    }
    
    public static void SetNotifTitle(String txt) {
    	BLNotificationManager.SetNotifTitle(txt);
    }
    
    /**
     * Shows a modal OK dialog on the UI thread and holds the calling thread until it is dismissed.
     * The wait ends only when the OK handler runs on the UI thread, so the caller must be some
     * other thread.
     */
    public static void ShowMessageBox(final String text, final String title) {
	
    	// Set before posting, so the wait loop below cannot see a stale false and return early.
    	NativeEngine.blocked = true;
	
    	FullscreenActivity.mSingleton.runOnUiThread(new Runnable() {
        @Override
        public void run() {
		
        	    AlertDialog ad = new AlertDialog.Builder(FullscreenActivity.mSingleton).create();  
        	    // Not cancelable, so the back key and outside taps cannot close it; the OK button
        	    // is the only path that clears the flag.
        	    ad.setCancelable(false);
             ad.setMessage(text);             
             // With an empty title the dialog is shown without one.
             if(title.length() > 0)
            	 ad.setTitle(title);
             
                ad.setButton("OK", new DialogInterface.OnClickListener() {  
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  
                        dialog.dismiss();
                        NativeEngine.blocked = false;
                    }  
                });  
                
                ad.show();     
        }
        });
	
    	// Block the calling thread until the dialog is dismissed
    	while(NativeEngine.blocked == true) {
		
    	}
    }
    
    public static void SetScreenKeyboardVisibility(int visibility) {
    	// Makes the game view focusable so the input method has a target.
    	FullscreenActivity.mSingleton.mView.setFocusable(true);
    	InputMethodManager imm =(InputMethodManager)FullscreenActivity.mSingleton.getSystemService(Context.INPUT_METHOD_SERVICE);
    	
    	// toggleSoftInput flips the keyboard rather than setting it, so it is called only when the
    	// requested value differs from the stored one, and the stored value then follows;
    	// repeating the same request does nothing.
    	if(visibility != NativeEngine.lastKeyboardState)
    	{
    		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    		NativeEngine.lastKeyboardState = visibility;
    	}
    }
    
    public static void Shutdown() {
    	FullscreenActivity.mSingleton.Shutdown();
	}
}
