/*
 * Stand-in for the Quantcast measurement client (a measurement service that cannot be reached
 * here). It keeps the API key it is started with and sends nothing. Only startQuantcast, the one
 * call the app makes, is provided.
 */
package com.quantcast.measurement.service;

import android.content.Context;

/**
 * Entry point of the measurement client.
 */
public class QuantcastClient {
    private static String apiKey;

    /**
     * Starts measurement for the app: the key is kept, nothing is sent.
     * @param userId - optional user identifier, may be null
     * @param labels - optional labels of the start event, may be null
     */
    public static void startQuantcast(Context context, String apiKey, String userId, String[] labels) {
        // No session begins, unlike the real client, which expects a matching activityStop.
        QuantcastClient.apiKey = apiKey;
    }
}
