/*
 * Wraps a single int in a new Bundle, so a caller can pass one keyed value in a single expression.
 */
package com.sytanor.radio.hotmixradio.util;

import android.os.Bundle;

public class BundleUtils {
    /**
     * A bundle holding just the one int, e.g. ("player_start_station", 3).
     */
    public static Bundle createIntBundle(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }
}
