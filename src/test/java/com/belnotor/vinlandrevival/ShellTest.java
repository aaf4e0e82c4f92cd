/*
 * Robolectric tests for the game's Android shell, each one starting the app and checking what the
 * engine, screen, logs, files or analytics server then show. Most tests first write an OBB zip
 * with obb(), then launch a GameHost and assert on its results, with ShadowLog.clear() placed just
 * before the step under test so that GameHost.engineLog() lists only the calls that follow. The
 * unpack tests run a fresh ResourceUnpacker over a replaced archive to model a later start.
 * NativeEngine.lastKeyboardState and Consts.DEV_BUILD are static and shared across tests, so
 * close() resets them after each test.
 */
package com.belnotor.vinlandrevival;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The shell's jobs: launch, unpack, download, engine view, input, device facts, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest
{
	/**
	 * Set by launch() or directly by a test, and closed after each test; it stays null if a test
	 * fails before creating it.
	 */
	private GameHost host;

	@After
	public void close()
	{
		// Both fields are static, so a test that changes them would otherwise affect the tests
		// that run after it in the same JVM.
		NativeEngine.lastKeyboardState = 0;
		Consts.DEV_BUILD = false;
		if (host != null)
			host.close();
	}

	/**
	 * The archive is written before the host starts, so the unpacker sees it at launch; tests that
	 * need no archive at all build GameHost themselves.
	 */
	private FullscreenActivity launch(String... obbEntries) throws IOException
	{
		obb(obbEntries);
		host = new GameHost(10, 60);
		return host.launch().activity;
	}

	/**
	 * Entries alternate name and content, so ("assetAndroidVersion", "1", "maps/a.txt", "A") gives
	 * two zip entries, and maps/a.txt holds "A".
	 */
	private static void obb(String... entries) throws IOException
	{
		GameHost.zip(GameHost.obbFile(), entries);
	}

	/** Unpacks a new OBB as a later start of the game would. */
	private static void unpackAgain(String... entries) throws Exception
	{
		obb(entries);
		ResourceUnpacker u = new ResourceUnpacker();
		// extract() runs on the test thread, not through execute(), so the files are in place when
		// it returns.
		u.extract();
		// extractResult is also true when the version check skips the copy, as
		// releaseExtractsOnlyForHigherAssetVersionDevAlways relies on.
		assertTrue(u.extractResult);
	}

	private static String data(String name) throws IOException
	{
		// Reads a path relative to the engine's data folder, decoded with the platform charset.
		return new String(Files.readAllBytes(new File(NativeEngine.getDataDir(), name).toPath()));
	}

	private static MotionEvent touch(int action, float... xy)
	{
		// Values come in x,y pairs and each pointer's id is its index; touch(ACTION_MOVE, 10, 20,
		// 610, 20) gives pointer 0 at (10,20) and pointer 1 at (610,20), and an odd last value is
		// dropped.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void launchSetsUpSdksAndStartsSessionNewThenResumed() throws Exception
	{
		launch();
		NativeEngine.getUUID();
		for (String tag : new String[] {"AppsFlyer", "Pushwoosh", "FlurryAgent", "GoogleAnalytics"})
			assertFalse(tag, ShadowLog.getLogsForTag(tag).isEmpty());
		// A stop ends the session and keeps its batch; the next start sends it.
		host.controller.pause().stop().restart().resume();
		// The first stop and restart must deliver a batch with startReason 1, and the second one a
		// batch with startReason 2.
		assertTrue(GameHost.runUntil(() -> host.server.batches().toString().contains("\"startReason\":1"), 10000));
		host.controller.pause().stop().restart().resume();
		assertTrue(GameHost.runUntil(() -> host.server.batches().toString().contains("\"startReason\":2"), 10000));
	}

	@Test
	public void unpacksObbIntoGameDataThenShowsEngineView() throws Exception
	{
		launch("assetAndroidVersion", "1", "maps/a.txt", "A");
		assertEquals("A", data("maps/a.txt"));
		// The unpack also leaves a checksums file beside the game data.
		assertTrue(new File(NativeEngine.getDataDir(), "checksums").exists());
		assertEquals("engine view", host.screen());
	}

	@Test
	public void downloadsWithoutObbThenExtractsWhenStateIs5() throws Exception
	{
		// No OBB is written, so the launch takes the download path.
		host = new GameHost(10, 60);
		FullscreenActivity a = host.launch().activity;
		TextView text = a.findViewById(R.id.textView1);
		Messenger client = a.resourceUnpacker.downloader_client_stub.getMessenger();
		try
		{
			assertTrue(a.resourceUnpacker.isPause);
			// The downloader service must have been started with the pending-intent extra.
			assertTrue(shadowOf(a).getAllStartedServices().stream().anyMatch(i -> i.hasExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT)));
			assertTrue(GameHost.runUntil(() -> !ShadowLog.getLogsForTag("State").isEmpty(), 5000));
			assertEquals("State:15", ShadowLog.getLogsForTag("State").get(0).msg);
			Message m = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
			// 30 of 120 is 0.25, which the label shows as 25%.
			m.getData().putSerializable(DownloaderClientMarshaller.PARAM_PROGRESS, new DownloadProgressInfo(120, 30));
			client.send(m);
			GameHost.idle();
			assertEquals("Downloading resoures (25%)", text.getText().toString());
		}
		finally
		{
			// The unpacker holds the shared AsyncTask executor until the download is resolved.
			obb("assetAndroidVersion", "1", "a.txt", "A");
			// This state change is what the test name ties to extraction, and the archive written
			// just above is what then gets unpacked.
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, 5, 0));
			GameHost.idle();
		}
		assertEquals("Extracting resources", text.getText().toString());
		// After the task finishes, idle() runs the work it posted to the main looper, and that
		// work switches the screen to the engine view.
		assertTrue(GameHost.runUntil(() -> a.resourceUnpacker.getStatus() == AsyncTask.Status.FINISHED, 20000));
		GameHost.idle();
		assertEquals("A", data("a.txt"));
		assertEquals("engine view", host.screen());
	}

	@Test
	public void unreadableObbShowsDialogAndOkFinishes() throws Exception
	{
		// The 1000-character entry runs past byte 200, so the truncation below lands inside it.
		obb("assetAndroidVersion", "1", "a.txt", "x".repeat(1000));
		// A download cut short: the archive ends inside a.txt.
		try (RandomAccessFile f = new RandomAccessFile(GameHost.obbFile(), "rw"))
		{
			f.setLength(200);
		}
		host = new GameHost(10, 60);
		FullscreenActivity a = host.launch().activity;
		assertEquals("dialog: Something going wrong...", host.screen());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The OK click's handler runs on the main looper, so idle() is needed before checking
		// isFinishing.
		GameHost.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void engineViewDrivesEngineAndPassesTouchAndPinch() throws Exception
	{
		FullscreenActivity a = launch();
		// The test calls the renderer's callbacks itself, in order: create, size, one frame, then
		// a second create.
		GLSurfaceView.Renderer r = ReflectionHelpers.getField(a.mView, "mRenderer");
		ShadowLog.clear();
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 1280, 720);
		r.onDrawFrame(null);
		// A second surface creation must reach the engine as onDeviceLost().
		r.onSurfaceCreated(null, null);
		// This puts pointer index 1 in the action's index bits: 1 << 8 gives 0x100, which marks
		// the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		a.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		a.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 110, 20));
		// The second finger moves from x 110 to x 610, so the gap between the fingers grows from
		// 100 to 600.
		a.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 20, 610, 20));
		a.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 10, 20, 610, 20));
		List<String> log = GameHost.engineLog();
		assertEquals(Arrays.asList("init(1280, 720)", "step()", "onDeviceLost()", "onTouch(0, 10, 20)"), log.subList(0, 4));
		// The pattern needs three onZoomPinch calls in order, with first arguments 0, 1 and 2.
		assertTrue(log.toString(), log.toString().matches(".*onZoomPinch\\(0.*onZoomPinch\\(1.*onZoomPinch\\(2.*"));
	}

	@Test
	public void keyboardShownTakesCharsThenHiddenLetsBackThrough() throws Exception
	{
		FullscreenActivity a = launch();
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		NativeEngine.lastKeyboardState = 0;
		ShadowLog.clear();
		// A value of 1 must bring up the soft keyboard.
		NativeEngine.SetScreenKeyboardVisibility(1);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// While the keyboard is shown, key ups are passed on as characters: A gives 97 ('a') and
		// DEL gives 8 (backspace).
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		NativeEngine.SetScreenKeyboardVisibility(0);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// Once the keyboard is hidden, Back reaches the engine as onBackPressed().
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("onCharKeyReceive(97)", "onCharKeyReceive(8)", "onBackPressed()"), GameHost.engineLog());
	}

	@Test
	public void pauseAndResumeReachEngineOnceViewIsUp() throws Exception
	{
		launch();
		ShadowLog.clear();
		host.controller.pause().resume();
		assertEquals(Arrays.asList("onPause()", "onResume()"), GameHost.engineLog());
	}

	@Test
	public void deviceFactsComeFromPackageAndDevice() throws Exception
	{
		FullscreenActivity a = launch();
		assertEquals("1.0", NativeEngine.GetBuildVersion());
		assertEquals("1", NativeEngine.GetBuildNumber());
		assertEquals(Build.MODEL, NativeEngine.GetDevice());
		assertEquals(35, NativeEngine.GetOSNumber());
		assertEquals(0, NativeEngine.isTablet());
		// isTablet reads the current configuration on each call, so adding the large qualifier
		// changes its answer from 0 to 1.
		RuntimeEnvironment.setQualifiers("+large");
		assertEquals(1, NativeEngine.isTablet());
		assertEquals(1, NativeEngine.HaveOnScreenKeyboard());
		assertEquals(a.getFilesDir() + "/GameData", NativeEngine.getDataDir());
	}

	@Test
	public void deviceIdIsMadeOnceAndKeptInDataFolder() throws Exception
	{
		FullscreenActivity a = launch();
		assertFalse(NativeEngine.IsGUIDExists());
		String id = NativeEngine.getUUID();
		assertTrue(NativeEngine.IsGUIDExists());
		assertEquals(id, NativeEngine.getUUID());
		// The id is stored under files/data, not under the GameData folder.
		assertEquals(id, new String(Files.readAllBytes(new File(a.getFilesDir(), "data/device.guid").toPath())));
		// Dev builds take the id kept by an older build first.
		Consts.DEV_BUILD = true;
		File old = new File(Environment.getExternalStorageDirectory(), "ExampleStudio/casual11/device.guid");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), "old-id".getBytes());
		// Even though an id is already stored in the app's files, a dev build returns the one from
		// external storage.
		assertEquals("old-id", NativeEngine.getUUID());
	}

	@Test
	public void rateOpensMarketAndMailOpensChooserOrToast() throws Exception
	{
		FullscreenActivity a = launch();
		NativeEngine.RateTheGame();
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.belnotor.vinlandrevival", rate.getDataString());
		NativeEngine.SendMail("Subj", "Body", "No mail app");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {Consts.MAIL_ADDRESS}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Subj", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
		// With this set, Robolectric's startActivity throws ActivityNotFoundException when no
		// activity matches, so SendMail must fall back to a toast showing its third argument.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		NativeEngine.SendMail("Subj", "Body", "No mail app");
		assertEquals("No mail app", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageBoxBlocksEngineThreadUntilOk() throws Exception
	{
		launch();
		Thread engine = new Thread(() -> NativeEngine.ShowMessageBox("Saved", "Game"));
		// As a daemon, a thread that stays blocked cannot keep the JVM alive.
		engine.setDaemon(true);
		engine.start();
		assertTrue(GameHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Game", shadowOf(d).getTitle());
		assertEquals("Saved", shadowOf(d).getMessage());
		// Long enough for the JIT to compile the caller's wait loop.
		Thread.sleep(1000);
		// The engine thread is still alive after a second, which shows that ShowMessageBox blocks
		// until OK is pressed.
		assertTrue(engine.isAlive());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameHost.idle();
		assertFalse(NativeEngine.blocked);
		engine.join(5000);
		assertFalse(engine.isAlive());
	}

	@Test
	public void releaseExtractsOnlyForHigherAssetVersionDevAlways() throws Exception
	{
		launch("assetAndroidVersion", "2", "a.txt", "2");
		// Version 2 is not higher than the stored 2, and version 1 is lower, so neither unpack
		// changes a.txt.
		unpackAgain("assetAndroidVersion", "2", "a.txt", "equal");
		unpackAgain("assetAndroidVersion", "1", "a.txt", "lower");
		assertEquals("2", data("a.txt"));
		unpackAgain("assetAndroidVersion", "3", "a.txt", "higher");
		assertEquals("higher", data("a.txt"));
		// With DEV_BUILD set, the same version 3 is unpacked again.
		Consts.DEV_BUILD = true;
		unpackAgain("assetAndroidVersion", "3", "a.txt", "dev");
		assertEquals("dev", data("a.txt"));
	}

	@Test
	public void unpackRewritesOnlyChangedEntriesAndNothingOutsideGameData() throws Exception
	{
		// The ../evil.txt entry would land in the files folder if names were not kept inside
		// GameData.
		FullscreenActivity a = launch("assetAndroidVersion", "1", "a.txt", "A", "b.txt", "B", "../evil.txt", "E");
		assertFalse(new File(a.getFilesDir(), "evil.txt").exists());
		// Local edits show which files the next unpack rewrites.
		Files.write(new File(NativeEngine.getDataDir(), "a.txt").toPath(), "local".getBytes());
		Files.write(new File(NativeEngine.getDataDir(), "b.txt").toPath(), "local".getBytes());
		// Version 2 allows the unpack: a.txt keeps its local text because its archive content is
		// unchanged, so entries are compared with the earlier archive and not with the files on
		// disk, while b.txt changed from B to B2 and is rewritten.
		unpackAgain("assetAndroidVersion", "2", "a.txt", "A", "b.txt", "B2");
		assertEquals("local", data("a.txt"));
		assertEquals("B2", data("b.txt"));
	}

	@Test
	public void textStateTakesCharactersOnlyAndIgnoresBack() throws Exception
	{
		FullscreenActivity a = launch();
		// State 1 is set directly, without going through SetScreenKeyboardVisibility.
		NativeEngine.lastKeyboardState = 1;
		ShadowLog.clear();
		// This constructor makes an ACTION_MULTIPLE event carrying the string "hi", which becomes
		// 104 and 105, and the event counts as handled.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(0, "hi", 0, 0)));
		// Shift is consumed but sends nothing to the engine.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT)));
		// In this state Back is not consumed, and the onBackPressed call below adds nothing to the
		// engine log.
		assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		a.onBackPressed();
		assertEquals(Arrays.asList("onCharKeyReceive(104)", "onCharKeyReceive(105)"), GameHost.engineLog());
	}
}
