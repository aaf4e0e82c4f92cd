/*
 * Static helpers that read device and build facts from the Android framework: serial, model,
 * screen metrics, Android id and signs of root. It also has two clocks and an advertising id
 * lookup that runs off the calling thread. None of them keeps state between calls.
 */
package com.eltenix.core.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.eltenix.core.data.metrics.simple.AdvertisingIdCallback;
import com.eltenix.core.utils.log.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;

public class SystemUtils {
    public static String getSerialId() {
        return Build.SERIAL;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel size from the resources' display metrics, width first and height second.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Play Services' client blocks, so it is asked on its own thread; the callback runs only when
    // an id is got.
    public static void requestAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null id is dropped silently, the same as a failure.
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    if (id != null)
                        callback.onAdvertisingIdReceived(id);
                } catch (Exception e) {
                    // Logged at info level with the exception's message only, without its stack
                    // trace.
                    Logger.log("AnalyticsSdk", "No advertising id: " + e.getMessage());
                }
            }
        }, "AdvertisingId").start();
    }

    // Seconds
    public static long currentTimestamp() {
        // Integer division truncates, e.g. 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000;
    }

    // Milliseconds
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static boolean isRooted() {
        // A build signed with test keys counts as rooted before any file is checked.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
            return true;
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        // Any one of these paths existing is enough; false only when none of them exists.
        for (String path : paths) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }
}
