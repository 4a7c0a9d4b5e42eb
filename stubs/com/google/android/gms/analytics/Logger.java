/*
 * Stand-in for Google Analytics' Logger (play-services-analytics is not used). It holds the log
 * level it is given. Only the members the app calls are provided.
 */
package com.google.android.gms.analytics;

/**
 * The analytics logger, reached through {@link GoogleAnalytics#getLogger()}.
 */
public class Logger {
    private int logLevel = LogLevel.WARNING;

    /**
     * The level is only stored; nothing here ever logs.
     */
    public void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Log levels, from the most to the least detailed.
     */
    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int WARNING = 2;
    }
}
