/*
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics is not used: the
 * measurement service cannot be reached here). Only the members the app calls are provided.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * The one analytics instance of the app; it makes trackers and holds the logger.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    /**
     * Returns the one instance, creating it on the first call.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Makes a new tracker. The XML configuration (tracking id and the like) only addresses hits to
     * the server, which is not reached here, so it is not read.
     * @param configResId - the tracker's XML configuration
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public Logger getLogger() {
        return logger;
    }
}
