package com.belnotor.vinlandrevival;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: mvn -q test -Dtest=StartGame [-Dobb=/absolute/path/of/a/zip]. Launches the game as a
 * user would, shows what the screen shows, plays a minute, leaves, and prints what the analytics
 * server received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	@Test
	public void play() throws Exception
	{
		GameHost host = new GameHost(10, 60);
		String obb = System.getProperty("obb", "");
		if (obb.length() > 0)
			GameHost.putObb(new File(obb));
		host.launch();
		System.out.println("Screen: " + host.screen());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("State"))
			System.out.println("Downloader answered: " + item.msg);
		if (host.activity.mView != null)
		{
			// The GL host's part: one surface and one frame for the engine view's renderer.
			GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(host.activity.mView, "mRenderer");
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, 1280, 720);
			renderer.onDrawFrame(null);
		}
		System.out.println("Unpacked files:");
		list(new File(NativeEngine.getDataDir()), "  ");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		GameHost.runUntil(() -> !host.server.batches().isEmpty(), 5000);
		System.out.println("Engine log:");
		for (String call : GameHost.engineLog())
			System.out.println("  " + call);
		host.leave();
		System.out.println("Analytics server received " + host.server.batches().size() + " batch(es).");
		host.close();
	}

	private static void list(File dir, String indent)
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files)
		{
			System.out.println(indent + f.getName() + (f.isDirectory() ? "/" : " (" + f.length() + " bytes)"));
			list(f, indent + "  ");
		}
	}
}
