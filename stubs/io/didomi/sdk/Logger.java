/*
 * Stands in for the Didomi consent SDK (not served): the SDK's log.
 */
package io.didomi.sdk;

import android.util.Log;

/**
 * Writes the consent SDK's messages to the Android log
 */
public final class Logger {

    private static final String TAG = "Didomi";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    private Logger() {
    }
}
