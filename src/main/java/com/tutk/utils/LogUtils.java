package com.tutk.utils;

import android.util.Log;

/**
 * The SDK's log: info lines go out only in debug mode, errors always.
 */
public class LogUtils {
    /**
     * Starts true, so info lines are written until setDebugMode(false).
     */
    private static boolean debugMode = true;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void I(String tag, String msg) {
        if (debugMode) {
            Log.i(tag, msg);
        }
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}
