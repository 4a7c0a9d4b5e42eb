/*
 * Stand-in for the Cast Companion Library's VideoCastManager (there is no cast device and no
 * cast sender library here). It holds the configuration it is initialised with; no device is
 * ever connected, so it answers as the real manager does without one. Only the members the app
 * calls are provided.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;

/**
 * The one cast manager of the app, created by {@link #initialize(Context, CastConfiguration)}.
 */
public class VideoCastManager {
    private static VideoCastManager instance;

    private final CastConfiguration configuration;

    private VideoCastManager(CastConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Creates the manager on the first call; later calls return the one already made.
     */
    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        if (instance == null) {
            instance = new VideoCastManager(configuration);
        }
        return instance;
    }

    /**
     * Throws IllegalStateException, as the real manager does, when initialize was not called first.
     */
    public static VideoCastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No VideoCastManager instance was found, did you forget to initialize it?");
        }
        return instance;
    }

    /**
     * No cast device can be found or selected here, so none is ever connected.
     */
    public boolean isConnected() {
        return false;
    }

    /**
     * Hands the stream to the connected device. Nothing is played here: with no device connected
     * the real manager has nowhere to send the media, so this answers false.
     */
    public boolean loadMedia(String url, String title, String imageUrl) {
        // The real loadMedia takes a MediaInfo, returns nothing and throws when no device is
        // connected; this one reads none of its arguments.
        return isConnected();
    }

    /**
     * Stops playback on the connected device. No device is ever connected, so there is nothing
     * to stop and this does nothing.
     */
    public void stop() {
    }
}
