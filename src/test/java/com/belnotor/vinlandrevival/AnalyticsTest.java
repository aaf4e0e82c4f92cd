/*
 * Drives the analytics path end to end under Robolectric. A GameHost launches FullscreenActivity
 * against a local AnalyticsServer set up with a batch count and a timer in seconds, the game
 * records events through NativeEngine calls, and each test reads the JSON batches the server
 * received. Time-based sends are made to happen by advancing the main looper's clock rather than
 * waiting, and results are polled with runUntil. One GameHost is made per test on the first launch
 * and closed after the test.
 */
package com.belnotor.vinlandrevival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltenix.core.logic.ClientState;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.ServerSettings;
import com.eltenix.core.utils.DataStorage;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The analytics jobs and the SDK's delivery rules, read from what the server stand-in receives. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	GameHost host;

	@After
	public void tearDown()
	{
		host.close();
	}

	/** Launches with the server's count and timer (seconds) and waits for the settings. */
	void launch(int count, long seconds) throws Exception
	{
		// Made only on the first launch, so a second launch in the same test reuses the server and
		// the batches it has already recorded.
		if (host == null)
			host = new GameHost(count, seconds);
		// Puts a one-entry expansion zip in place before each launch, so it is there when the
		// activity starts.
		GameHost.zip(GameHost.obbFile(), "a.txt", "x");
		host.launch();
		settled();
	}

	static void settled()
	{
		// The SDK counts as ready once it has network storage, which holds the server's settings
		// such as getCountForRequest.
		assertTrue(GameHost.runUntil(() -> SDKClient.getInstance().getNetworkStorage() != null, 10000));
	}

	/** Lets the SDK's timer fire and waits for the server to hold n batches. */
	void timer(long seconds, int n)
	{
		// Moves the main looper's clock on by the timer period so the SDK's scheduled send comes
		// due; the poll then waits for the server to record it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		assertTrue(GameHost.runUntil(() -> host.server.batches().size() >= n, 10000));
	}

	JSONObject events(int batch, String level) throws Exception
	{
		// Each batch is JSON keyed by level as a string, e.g. "1", with the events grouped by kind
		// under "events".
		return new JSONObject(host.server.batches().get(batch)).getJSONObject(level).getJSONObject("events");
	}

	static void send(String name)
	{
		// Creates an event with no attributes and sends it at once.
		NativeEngine.ElteNix_SendEvent(NativeEngine.ElteNix_StatEvent(name));
	}

	@Test
	public void customEventGoesOutWithItsParams() throws Exception
	{
		// A count of 100 that one event can't reach, so only the 30 s timer can send this batch.
		launch(100, 30);
		int id = NativeEngine.ElteNix_StatEvent("buy");
		NativeEngine.ElteNix_SetAttrStr(id, "item", "axe");
		NativeEngine.ElteNix_SetAttrInt(id, "n", 2);
		NativeEngine.ElteNix_SetAttrFloat(id, "price", 1.5f);
		NativeEngine.ElteNix_SendEvent(id);
		timer(30, 1);
		JSONArray buy = events(0, "1").getJSONObject("ce").getJSONArray("buy");
		assertEquals(1, buy.length());
		assertTrue(buy.getJSONObject(0).getLong("t1") > 0);
		// Attributes are filed by type: the string goes under "string", while both the int and the
		// float go under "double".
		JSONObject p = buy.getJSONObject(0).getJSONObject("p").getJSONObject("t1");
		assertEquals("axe", p.getJSONObject("string").getString("item"));
		assertEquals(2, p.getJSONObject("double").getInt("n"));
		assertEquals(1.5, p.getJSONObject("double").getDouble("price"), 0);
	}

	@Test
	public void gameEventsAndTheSessionGoOutAtTheNextLaunch() throws Exception
	{
		// A 1000 s timer and a count of 100 keep anything from being sent during the first
		// session.
		launch(100, 1000);
		NativeEngine.ElteNix_LevelUp(2);
		NativeEngine.ElteNix_TutorialCompleted(0);
		NativeEngine.ElteNix_TutorialCompleted(1);
		NativeEngine.ElteNix_socialNetworkConnect(1);
		NativeEngine.ElteNix_socialNetworkConnect(2);
		NativeEngine.ElteNix_socialNetworkPost(1, "share");
		// Destroying the activity ends the session without posting anything.
		host.leave();
		assertTrue(host.server.batches().isEmpty());
		// The second launch posts the first session's events, filed under level "2" after
		// LevelUp(2).
		launch(100, 1000);
		assertTrue(GameHost.runUntil(() -> host.server.batches().size() == 1, 10000));
		JSONObject level = new JSONObject(host.server.batches().get(0)).getJSONObject("2");
		assertTrue(level.getLong("timestamp") > 0);
		JSONObject ev = level.getJSONObject("events");
		// TutorialCompleted(0) reads as Completed and 1 as Skipped; networks 1 and 2 read as
		// Facebook and GooglePlus.
		assertEquals("Completed", ev.getJSONArray("tc").getJSONObject(0).getString("state"));
		assertEquals("Skipped", ev.getJSONArray("tc").getJSONObject(1).getString("state"));
		assertEquals("Facebook", ev.getJSONArray("sc").getJSONObject(0).getString("network"));
		assertEquals("GooglePlus", ev.getJSONArray("sc").getJSONObject(1).getString("network"));
		JSONObject post = ev.getJSONArray("sp").getJSONObject(0);
		assertEquals("Facebook", post.getString("network"));
		assertEquals("share", post.getString("action"));
		JSONObject gs = ev.getJSONArray("gs").getJSONObject(0);
		assertEquals(1, gs.getInt("startReason"));
		assertEquals(1, gs.getInt("endReason"));
	}

	@Test
	public void settingsComeFromTheServerAndAFullBatchIsPosted() throws Exception
	{
		launch(5, 1000);
		// The count of 5 given to the server comes back as the SDK's batch size.
		assertEquals(5, SDKClient.getInstance().getNetworkStorage().getCountForRequest());
		// ai, di and ui of the day's first start are three events; two more fill the batch
		send("a");
		send("a");
		// No timer advance here: with a 1000 s timer, only reaching the count of five can cause
		// this post.
		assertTrue(GameHost.runUntil(() -> host.server.batches().size() == 1, 10000));
		JSONObject ev = events(0, "1");
		assertEquals(2, ev.getJSONObject("ce").getJSONArray("a").length());
		assertTrue(ev.has("ai") && ev.has("di") && ev.has("ui"));

		// A setting missing from the answer keeps its default
		ServerSettings partial = new ServerSettings(new JSONObject().put("worker", "https://w"));
		assertEquals(10, partial.getCountForRequest());
		assertEquals(120000, partial.getTimeForRequestMillis());
		assertEquals(10, partial.getEventParamsCount());
	}

	@Test
	public void timerRetriesKeptBatchesInfoOncePerDayAndParamsCap() throws Exception
	{
		launch(100, 30);
		int id = NativeEngine.ElteNix_StatEvent("a");
		// Eleven attributes, one more than the cap of 10 given to the server, so the batch must
		// show only 10.
		for (int i = 0; i < 11; i++)
			NativeEngine.ElteNix_SetAttrInt(id, "p" + i, i);
		NativeEngine.ElteNix_SendEvent(id);
		// Two failures: the third try gets through
		host.server.failPosts(2);
		timer(30, 1);
		JSONObject first = events(0, "1");
		assertTrue(first.has("ai"));
		assertEquals(10, first.getJSONObject("ce").getJSONArray("a").getJSONObject(0)
				.getJSONObject("p").getJSONObject("t1").getJSONObject("double").length());

		// Three failures keep the batch in the saved state
		send("b");
		host.server.failPosts(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Reads the saved ClientState straight from storage, under the name ClientState.logTag, to
		// see the kept batch.
		assertTrue(GameHost.runUntil(() -> ((ClientState) DataStorage.load(RuntimeEnvironment.getApplication(),
				ClientState.class, ClientState.logTag)).getBatchCount() == 1, 10000));
		// Only the first batch arrived; the failed one never reached the server.
		assertEquals(1, host.server.batches().size());

		// The next start the same day sends it and the ended session's batch, without the info
		restart();
		assertTrue(GameHost.runUntil(() -> host.server.batches().size() == 3, 10000));
		// Both new batches are joined so the checks don't depend on which of them came first.
		String kept = host.server.batches().get(1) + host.server.batches().get(2);
		assertTrue(kept.contains("\"b\"") && kept.contains("\"gs\""));
		assertFalse(kept.contains("\"ai\""));

		// and only once: the start after that sends only the new session's batch
		restart();
		assertTrue(GameHost.runUntil(() -> host.server.batches().size() == 4, 10000));
		// Polls for half a second with a condition that is never true, giving any extra post time
		// to arrive before the count is checked.
		GameHost.runUntil(() -> false, 500);
		assertEquals(4, host.server.batches().size());
		assertFalse(host.server.batches().get(3).contains("\"b\""));
	}

	void restart()
	{
		// Runs pause, stop, restart and resume on the same activity instance, then waits for the
		// settings again.
		host.controller.pause().stop().restart().resume();
		settled();
	}
}
