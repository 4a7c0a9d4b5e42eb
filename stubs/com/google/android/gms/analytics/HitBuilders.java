/*
 * Stand-in for Google Analytics' HitBuilders (play-services-analytics is not used). Builds the
 * hit parameters under the measurement protocol's keys. Only the event builder calls the app
 * makes are provided.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for the hits sent through {@link Tracker#send(Map)}.
 */
public class HitBuilders {

    /**
     * Builds an event hit: category, action, label and value.
     */
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            params.put("&ev", Long.toString(value));
            return this;
        }

        /**
         * Returns a copy of the parameters set so far.
         */
        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
