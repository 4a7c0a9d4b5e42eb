/*
 * Wraps android.util.Log so that one-argument calls share TAG and every message passes through
 * String.valueOf before it reaches Log.d, Log.i or Log.e.
 */
package com.sytanor.radio.hotmixradio.util;

import android.util.Log;

/**
 * Logging helpers. Messages without a tag go under the app tag; a null message is logged as
 * "null" instead of throwing.
 */
public class LogUtils {
    private static final String TAG = "Radio";

    /**
     * Identical to logDebug(String): both go to Log.d under TAG.
     */
    public static void log(String message) {
        logDebug(TAG, message);
    }

    public static void logDebug(String message) {
        logDebug(TAG, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logError(String message) {
        logError(TAG, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
