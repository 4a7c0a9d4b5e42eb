/*
 * Converts and reports screen sizes from the metrics that RadioApplication.getDisplayMetrics()
 * returns, reading them again on every call instead of caching them here.
 */
package com.sytanor.radio.hotmixradio.util;

import android.util.DisplayMetrics;

import com.sytanor.radio.hotmixradio.RadioApplication;

/**
 * Screen measures read from the application's display metrics, so no Context is needed. Only
 * valid once RadioApplication has been created.
 */
public class DisplayUtils {

    public static int dpToPx(int dp) {
        // The float product is rounded to the nearest integer: 16 dp at density 2.0 is 32 px, and
        // 3 dp at density 1.5 is 4.5, which rounds up to 5.
        return Math.round(dp * RadioApplication.getDisplayMetrics().density);
    }

    /**
     * The shorter side of the screen in pixels, whatever the orientation.
     */
    public static int getSmallestScreenSize() {
        DisplayMetrics metrics = RadioApplication.getDisplayMetrics();
        // For example, 1080x1920 in portrait and 1920x1080 in landscape both give 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * True from xhdpi (320 dpi) up.
     */
    public static boolean isHighDensity() {
        return RadioApplication.getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }

    public static int getScreenWidth() {
        return RadioApplication.getDisplayMetrics().widthPixels;
    }
}
