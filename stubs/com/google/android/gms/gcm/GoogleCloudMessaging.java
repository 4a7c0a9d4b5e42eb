/*
 * Stand-in for the Google Cloud Messaging client (the GCM service cannot be reached here).
 * Registration fails as the real client's does when the service is not available; incoming
 * intents are read as the real client reads them. Only the members the app uses are provided.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * The one GCM client of the app.
 */
public class GoogleCloudMessaging {
    /**
     * A regular message with its data in the extras.
     */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    /**
     * The server deleted pending messages.
     */
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    /**
     * An upstream message could not be sent.
     */
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    /**
     * Returns the one client, creating it on the first call.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Registers the app with the given senders and returns its registration id. The GCM service
     * cannot be reached here, so this always fails with "SERVICE_NOT_AVAILABLE".
     */
    public String register(String... senderIds) throws IOException {
        // Unlike the real client, which blocks on the service, this fails at once for any senders.
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    /**
     * Returns the type of a received GCM intent: null when it is not a GCM receive intent, the
     * "message_type" extra when present, otherwise a regular message.
     */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
