/*
 * Logs elapsed wall-clock milliseconds through Logger. startMeasure resets a shared start time and
 * last-measure time. Each logMeasure then reports the gap since the previous measure and since the
 * start, and moves the last-measure time forward.
 */
package io.didomi.sdk.utils;

import androidx.annotation.NonNull;

import io.didomi.sdk.Logger;

/**
 * Object to be used to keep track or measure the time between logs
 */
public final class TimeMeasure {

    /**
     * These are static and shared by every caller. Both stay 0 until startMeasure runs, so a
     * logMeasure before that reports milliseconds since the epoch.
     */
    private static long startTime;
    private static long lastMeasureTime;

    public static void startMeasure(@NonNull String log) {
        startTime = System.currentTimeMillis();
        lastMeasureTime = startTime;
        Logger.log("TIME MEASUREMENT - " + log);
    }

    /**
     * Starts measuring with the default log message
     */
    public static void startMeasure() {
        startMeasure("Starting time measure");
    }

    public static void logMeasure(@NonNull String log) {

        long currentTime = System.currentTimeMillis();
        long timeSinceLastMeasure = currentTime - lastMeasureTime;
        long timeSinceStart = currentTime - startTime;

        Logger.log("TIME MEASUREMENT - " + timeSinceLastMeasure + "ms since last measure - " + timeSinceStart + "ms since start -- Log : " + log);

        lastMeasureTime = currentTime;
    }

    private TimeMeasure() {
    }
}
