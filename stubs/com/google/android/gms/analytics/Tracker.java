/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics is not used: the measurement
 * server cannot be reached here). It keeps every hit it is sent, in order, instead of sending it.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the hits built with {@link HitBuilders}.
 */
public class Tracker {
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    /**
     * Keeps a copy of the hit's parameters.
     */
    public synchronized void send(Map<String, String> params) {
        // Kept hits lack the tracking and client ids the real tracker adds.
        sentHits.add(new HashMap<>(params));
    }

    /**
     * Returns the hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}
