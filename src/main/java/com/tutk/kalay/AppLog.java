package com.tutk.kalay;

import android.util.Log;

/**
 * The app's log; isDebug is the debug mode of the open device (shows the debug info panel).
 */
public class AppLog {
    /**
     * Does not affect logging; every call below always logs.
     */
    public static boolean isDebug = false;

    /**
     * debug and log are aliases of d, info of i.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }
}
