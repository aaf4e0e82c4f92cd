/*
 * Checks each outside service the game reaches through NativeEngine: billing, local notifications,
 * social sign-in, push and the trackers. Results are read from the engine's log and from
 * Robolectric's shadow logs, alarms and notification manager. Every test starts from a fresh
 * launch with a server batch count of 1 and a 60 s timer, and notes how many engine calls the
 * launch made so calls() returns only those made afterwards. Store purchases are answered by
 * calling onActivityResult with the purchase extras, while owned purchases and prices come from
 * GameHost's billing object.
 */
package com.belnotor.vinlandrevival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.arellomobile.android.push.PushManager;
import com.eltenix.core.logic.SDKClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * Billing, notifications, sign-in services, push and the outside trackers, each from its
 * NativeEngine call on a launched FullscreenActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	/**
	 * A full purchase record with an order id; purchaseParsingAndPriceCutting edits it into
	 * records that fail to parse.
	 */
	static final String DATA = "{\"productId\":\"gold\",\"purchaseToken\":\"tok\",\"developerPayload\":\"pay\",\"orderId\":\"o1\"}";

	GameHost host;
	AlarmManager alarms;
	/**
	 * Size of the engine log right after launch; calls() starts from here.
	 */
	int launchCalls;

	@Before
	public void launch() throws Exception
	{
		// A server batch size of 1, so each analytics event fills a batch by itself.
		host = new GameHost(1, 60);
		GameHost.zip(GameHost.obbFile(), "a.txt", "a");
		host.launch();
		launchCalls = GameHost.engineLog().size();
		alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void close()
	{
		host.close();
	}

	void storeAnswers(int result, String data)
	{
		// Hands the activity a store result under request code 5001, with the purchase JSON and a
		// fixed signature.
		host.activity.onActivityResult(5001, result, new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "sig"));
	}

	/** What reached the engine after the launch. */
	List<String> calls()
	{
		List<String> all = GameHost.engineLog();
		// A view over the list just read, starting after the launch's calls.
		return all.subList(launchCalls, all.size());
	}

	static List<String> logs(String tag)
	{
		List<String> msgs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			msgs.add(item.msg);
		return msgs;
	}

	List<ShadowAlarmManager.ScheduledAlarm> alarms()
	{
		return shadowOf(alarms).getScheduledAlarms();
	}

	static Intent sent(ShadowAlarmManager.ScheduledAlarm alarm)
	{
		// The intent the alarm's PendingIntent would deliver.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void buyAnItem()
	{
		NativeEngine.PuchaseInApp("gold", "pay");
		storeAnswers(Activity.RESULT_OK, DATA);
		storeAnswers(Activity.RESULT_CANCELED, null);
		// A purchase from a store result arrives with a last flag of false; restoreAndConsume sees
		// true for a restored one.
		assertEquals(List.of("onPurchaseCancel()", "onPurchaseReceive(tok, gold, pay, " + DATA + ", sig, false)", "onPurchaseCancel()"), calls());
	}

	@Test
	public void restoreAndConsume()
	{
		host.billing.addOwnedPurchase("gold", DATA, "sig");
		NativeEngine.ProcessNonconsumedTransactions();
		// Only the first pass reports the owned purchase; after "tok" is consumed, the second pass
		// reports nothing.
		NativeEngine.ConsumeTransaction("tok");
		NativeEngine.ProcessNonconsumedTransactions();
		assertEquals(List.of("onPurchaseReceive(tok, gold, pay, " + DATA + ", sig, true)"), calls());
	}

	@Test
	public void priceAndPurchaseReports()
	{
		// The reports below are checked with DEV_BUILD off.
		Consts.DEV_BUILD = false;
		// The store's "4,99 €" must reach the report as the number 4.99 with currency EUR.
		host.billing.addProduct("gold", "4,99 €", "EUR");
		assertTrue(GameHost.runUntil(() -> SDKClient.getInstance().getNetworkStorage() != null, 10000));
		storeAnswers(Activity.RESULT_OK, DATA);
		NativeEngine.ElteNix_PurchaseValidated("gold");
		// Validating the same order twice must still yield a single rp report.
		NativeEngine.ElteNix_PurchaseValidated("gold");
		NativeEngine.AppsFlyer_PurchaseValidated("gold");
		// A later metric: once its batch is in, a second report of the order would be too.
		NativeEngine.ElteNix_TutorialCompleted(0);
		assertTrue(GameHost.runUntil(() -> host.server.batches().toString().contains("\"tc\""), 10000));
		List<String> rp = new ArrayList<String>();
		for (String batch : host.server.batches())
			if (batch.contains("\"rp\""))
				rp.add(batch);
		assertEquals(1, rp.size());
		for (String part : new String[] { "\"orderId\":\"o1\"", "\"price\":4.99", "\"sku\":\"gold\"", "\"currencyCode\":\"EUR\"" })
			assertTrue(rp.get(0), rp.get(0).contains(part));
		assertTrue(logs("AppsFlyer").toString(), logs("AppsFlyer").get(logs("AppsFlyer").size() - 1).startsWith("event purchase = 4.99 (EUR)"));
	}

	@Test
	public void localNotifications()
	{
		long before = System.currentTimeMillis();
		NativeEngine.SetNotifTitle("Vinland");
		NativeEngine.ScheduleNotification(7, 3600, "Come back");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
		// Due 3600 s after the call; bounding it by the clock before and after the call allows for
		// time passing during it.
		assertTrue(alarm.triggerAtTime >= before + 3600000 && alarm.triggerAtTime <= System.currentTimeMillis() + 3600000);
		// Runs the receiver service on the alarm's intent, which must post notification 7 with the
		// set title and the message.
		Robolectric.buildService(NotificationReceiver.class, sent(alarm)).create().startCommand(0, 1);
		Notification shown = shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		assertEquals("Vinland", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		NativeEngine.CancelNotification(7);
		// Cancelling clears the scheduled alarm as well.
		assertTrue(alarms().isEmpty());

		NativeEngine.ScheduleNotification(8, 600, "Crops");
		while (shadowOf(alarms).getNextScheduledAlarm() != null);
		// After every alarm is popped, the boot receiver must reschedule "Crops" from the saved
		// store.
		new RebootReceiver().onReceive(host.activity.getApplicationContext(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(1, alarms().size());
		assertEquals("Crops", sent(alarms().get(0)).getStringExtra("message"));
	}

	@Test
	public void facebook()
	{
		NativeEngine.Facebook_Login();
		GameHost.idle();
		// Login doesn't succeed here, yet it still reports a result to the engine.
		assertEquals(0, NativeEngine.Facebook_IsLogin());
		NativeEngine.Facebook_GetMyInfo();
		NativeEngine.Facebook_GetMyFriends();
		NativeEngine.Facebook_Unlogin();
		NativeEngine.Facebook_PublishHistory("http://x", "Title", "Msg", "http://x/i.png");
		GameHost.idle();
		// Unlogin and the feed post make no engine call; only login, info and friends do.
		assertEquals(List.of("onFacebookLoginResult()", "onFacebookGetMyInfoResult()", "onFacebookGetMyFriendsResult()"), calls());
		List<String> sdk = logs("FacebookSDK");
		assertTrue(sdk.toString(), sdk.contains("Session closed, token cleared"));
		// The feed post still goes out, seen in the SDK's log with its message.
		assertTrue(sdk.toString(), sdk.stream().anyMatch(m -> m.startsWith("POST me/feed") && m.contains("message=Msg")));
	}

	@Test
	public void googlePlayGames()
	{
		// Games services report unavailable, and a failed login reports 1 both for the Login call
		// and for the cancelled 4001 result.
		assertEquals(0, NativeEngine.GPGS_IsAvailable());
		NativeEngine.GPGS_Login();
		GameHost.idle();
		assertEquals(0, NativeEngine.GPGS_IsLogin());
		assertEquals("", NativeEngine.GPGS_GetAccountName());
		host.activity.onActivityResult(4001, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("onGPGSLoginResult(1)", "onGPGSLoginResult(1)"), calls());
	}

	void sendTags()
	{
		// Tags are collected between Prepare and End, and End sends them.
		NativeEngine.Pushwoosh_PrepareTagsSend();
		NativeEngine.Pushwoosh_AddTagInt("level", 5);
		NativeEngine.Pushwoosh_AddTagString("name", "Olaf");
		NativeEngine.Pushwoosh_EndTagsSend();
	}

	@Test
	public void push()
	{
		host.controller.newIntent(new Intent().putExtra(PushManager.PUSH_RECEIVE_EVENT, "{\"m\":\"raid\"}"));
		// The first entry comes from push registration at launch, so the whole engine log is
		// checked here, not calls().
		assertEquals(List.of("onPushWooshStatusChanged(register error: SERVICE_NOT_AVAILABLE: no push service on this device)",
				"onPushWooshStatusChanged(push message: {\"m\":\"raid\"})"), GameHost.engineLog());
		Consts.DEV_BUILD = false;
		sendTags();
		Consts.DEV_BUILD = true;
		sendTags();
		Consts.DEV_BUILD = false;
		List<String> sent = new ArrayList<String>();
		for (String m : logs("Pushwoosh"))
			if (m.startsWith("send tags"))
				sent.add(m);
		// One send only: the round made with DEV_BUILD true left no send tags line.
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).contains("level=5") && sent.get(0).contains("name=Olaf"));
	}

	@Test
	public void flurryGaAppsFlyerEvents()
	{
		// Each tracker gets the same event with a string, an int and a float attribute.
		int f = NativeEngine.Flurry_StatEvent("battle");
		NativeEngine.Flurry_SetAttrStr(f, "side", "north");
		NativeEngine.Flurry_SetAttrInt(f, "wave", 3);
		NativeEngine.Flurry_SetAttrFloat(f, "gold", 2.5f);
		NativeEngine.Flurry_SendEvent(f);
		int g = NativeEngine.GA_StatEvent("battle");
		NativeEngine.GA_SetAttrStr(g, "side", "north");
		NativeEngine.GA_SetAttrInt(g, "wave", 3);
		NativeEngine.GA_SetAttrFloat(g, "gold", 2.5f);
		NativeEngine.GA_SendEvent(g);
		NativeEngine.AppsFlyer_TutorialCompleted(0);

		List<String> flurry = logs("FlurryAgent");
		assertTrue(flurry.toString(), flurry.get(0).startsWith("session start, key " + Consts.FLURRY_KEY));
		String event = flurry.get(flurry.size() - 1);
		assertTrue(event, event.startsWith("event battle {") && event.contains("side=north") && event.contains("wave=3") && event.contains("gold=2.5"));
		String hit = "hit {&cd=FullscreenActivity, ";
		String tid = "&tid=UA-XXXXXXXX-1";
		assertEquals(List.of(hit + "&t=appview, " + tid + "}", hit + "&t=appview, " + tid + ", 11=22}",
				hit + "&ea=battle, &t=event, " + tid + ", gold=2.5, side=north, wave=3}"), logs("GoogleAnalytics").subList(1, 4));
		List<String> af = logs("AppsFlyer");
		assertTrue(af.toString(), af.get(af.size() - 1).startsWith("event tutorial_complete = 0 "));
	}

	@Test
	public void purchaseParsingAndPriceCutting()
	{
		// A record without orderId and one that isn't JSON both end as cancels.
		storeAnswers(Activity.RESULT_OK, DATA.replace(",\"orderId\":\"o1\"", ""));
		storeAnswers(Activity.RESULT_OK, "not json");
		assertEquals(List.of("onPurchaseCancel()", "onPurchaseCancel()"), calls());

		host.billing.addProduct("gold", "4,99 €", "EUR");
		host.billing.addProduct("usd", "$4.99", "USD");
		PurchaseManager pm = host.activity.mPurchaseManager;
		// "4,99 €" parses to 4.99, while "$4.99" gives an empty string and 0, the same as an
		// unknown sku.
		assertEquals(4.99f, pm.getInAppPriceFloat("gold"), 0);
		assertEquals("", pm.getInAppPriceStringWithoutDeco("usd"));
		assertEquals(0f, pm.getInAppPriceFloat("usd"), 0);
		assertEquals("", pm.getInAppPriceStringWithoutDeco("none"));
		assertEquals(0f, pm.getInAppPriceFloat("none"), 0);
		assertEquals("EUR", pm.getInAppCurrensyCode("gold"));
		assertEquals("", pm.getInAppCurrensyCode("none"));
	}

	@Test
	public void notificationStore()
	{
		SharedPreferences store = host.activity.getSharedPreferences("BLNotifications", Context.MODE_PRIVATE);
		NativeEngine.ScheduleNotification(5, 100, "a");
		// Scheduling id 5 again replaces its alarm and stored text instead of adding a second.
		NativeEngine.ScheduleNotification(5, 200, "b");
		assertEquals(1, alarms().size());
		assertEquals("b", sent(alarms().get(0)).getStringExtra("message"));
		assertEquals("b", store.getString("text_5", ""));

		// A negative delay gives a notification that is already due.
		NativeEngine.ScheduleNotification(6, -10, "due");
		NativeEngine.ScheduleNotification(7, 100, "c");
		NativeEngine.CancelNotification(7);
		// Cancelling removes the stored entry as well as the alarm.
		assertFalse(store.contains("when_7"));

		while (shadowOf(alarms).getNextScheduledAlarm() != null);
		// Only id 5 comes back: 7 was cancelled and 6 is already past due.
		BLNotificationManager.RestoreAllNotifs(host.activity);
		assertEquals(1, alarms().size());
		assertEquals(5, sent(alarms().get(0)).getIntExtra("ID", 0));

		// Prunes stored entries that are due before now, so the past-due 6 goes and 5 stays.
		BLNotificationManager.RemoveOldNotifs(host.activity, System.currentTimeMillis());
		assertTrue(store.contains("when_5"));
		assertFalse(store.contains("when_6"));
	}
}
