/*
 * Sends Google Analytics events through one lazily created Tracker, and only while
 * AppPreferences.isGaTracking() returns true at the moment of each call. Both senders build an
 * EventBuilder with category, action and label, and the quality variant also attaches a numeric
 * value.
 */
package com.sytanor.radio.hotmixradio.media;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioApplication;

public class Analytics {
    /**
     * Shared by every caller; it stays null until the first getTracker call.
     */
    private static Tracker mTracker;

    public static Tracker getTracker() {
        // Created on first use from the application context with the app_tracker XML
        // configuration, and the analytics logger is switched to verbose at that point.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(RadioApplication.getAppContext());
            mTracker = analytics.newTracker(R.xml.app_tracker);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        }
        return mTracker;
    }

    public static void sendEvent(String category, String action, String label) {
        if (AppPreferences.isGaTracking()) {
            Tracker tracker = getTracker();
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label);

            tracker.send(eventBuilder.build());
        }
    }

    public static void sendEventWithQuality(String category, String action, String label, int quality) {
        if (AppPreferences.isGaTracking()) {
            long value;
            // Maps quality to the event value: 2 gives 128, 1 gives 64, and any other number, such
            // as 0 or 3, gives 48.
            switch (quality) {
                case 2:
                    value = 128L;
                    break;
                case 1:
                    value = 64L;
                    break;
                default:
                    value = 48L;
                    break;
            }
            Tracker tracker = getTracker();
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value);

            tracker.send(eventBuilder.build());
        }
    }
}
