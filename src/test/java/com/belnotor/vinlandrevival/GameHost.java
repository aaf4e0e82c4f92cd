package com.belnotor.vinlandrevival;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.eltenix.server.AnalyticsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Android's and Google Play's part around FullscreenActivity under Robolectric, and no more:
 * the expansion file's place, the billing and downloader bindings, and the analytics server on
 * this machine (the SDK's host name leads to it in test runs). Used by StartGame and the tests.
 */
final class GameHost
{
	final AnalyticsServer server;
	final PlayStoreBillingStandIn billing = new PlayStoreBillingStandIn();
	ActivityController<FullscreenActivity> controller;
	FullscreenActivity activity;

	GameHost(int countForRequest, long timeForRequestSeconds) throws IOException
	{
		server = new AnalyticsServer(Consts.ElteNix_APP_KEY, Consts.ElteNix_SECRET_KEY, countForRequest, timeForRequestSeconds, 10);
		server.start();

		Application app = RuntimeEnvironment.getApplication();
		Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billingIntent,
				new ComponentName("com.android.vending", PlayStoreBillingStandIn.class.getName()), billing);
		Intent downloaderIntent = new Intent(app, ObbDownloaderService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(downloaderIntent,
				new ComponentName(app, ObbDownloaderService.class),
				Robolectric.setupService(ObbDownloaderService.class).onBind(downloaderIntent));
	}

	/** Where Google Play puts the main expansion file of this version. */
	static File obbFile()
	{
		String pkg = "com.belnotor.vinlandrevival";
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
	}

	/** Writes a zip of name/content pairs, stored with their CRCs up front as zip tools write them. */
	static File zip(File file, String... entries) throws IOException
	{
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
		{
			out.setMethod(ZipOutputStream.STORED);
			for (int i = 0; i < entries.length; i += 2)
			{
				byte[] b = entries[i + 1].getBytes();
				CRC32 crc = new CRC32();
				crc.update(b);
				ZipEntry e = new ZipEntry(entries[i]);
				e.setSize(b.length);
				e.setCrc(crc.getValue());
				out.putNextEntry(e);
				out.write(b);
			}
		}
		return file;
	}

	static void putObb(File obb) throws IOException
	{
		obbFile().getParentFile().mkdirs();
		Files.copy(obb.toPath(), obbFile().toPath());
	}

	GameHost launch()
	{
		controller = Robolectric.buildActivity(FullscreenActivity.class).create().start().resume();
		activity = controller.get();
		// Done when the unpacker has finished, or waits for the expansion download.
		runUntil(() -> activity.resourceUnpacker.getStatus() == AsyncTask.Status.FINISHED || activity.resourceUnpacker.isPause, 20000);
		idle();
		return this;
	}

	void leave()
	{
		controller.pause().stop().destroy();
		idle();
	}

	void close()
	{
		server.stop();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; false when the time ran out. */
	static boolean runUntil(BooleanSupplier condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			idle();
			if (condition.getAsBoolean())
				return true;
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
		return false;
	}

	static List<String> engineLog()
	{
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("c++ log"))
			calls.add(item.msg);
		return calls;
	}

	/** What the screen shows: the engine view, the dialog's message, or textView1's text. */
	String screen()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			return "dialog: " + shadowOf(dialog).getMessage();
		if (activity.mView != null)
			return "engine view";
		return "text: " + ((android.widget.TextView) activity.findViewById(R.id.textView1)).getText();
	}
}
