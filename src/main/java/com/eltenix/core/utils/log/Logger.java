/*
 * Thin wrapper over android.util.Log; the two log overloads map to info level and, with a
 * throwable, to warning level.
 */
package com.eltenix.core.utils.log;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }
}
