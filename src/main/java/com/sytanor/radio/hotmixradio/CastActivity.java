/*
 * Cast support on top of PurchaseActivity. A receiver registered for the activity's whole lifetime
 * stops playback when the stop-cast broadcast arrives. castMedia and stopCast both go to the
 * shared VideoCastManager, so every cast screen acts on the same session.
 */
package com.sytanor.radio.hotmixradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.sytanor.radio.hotmixradio.media.StreamManager;

/**
 * Base activity that plays the stream on a cast device while one is connected. It also stops the
 * cast when the sleep timer ends (CountdownService broadcasts StopChromecast while casting).
 */
public abstract class CastActivity extends PurchaseActivity {

    /**
     * An inner-class receiver, so it can pass this activity to stopPlayback; the true argument is
     * handed on unchanged.
     */
    private final BroadcastReceiver stopCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StreamManager.getInstance().stopPlayback(CastActivity.this, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the broadcast is heard even while the
        // activity is in the background.
        registerReceiver(stopCastReceiver, new IntentFilter("com.sytanor.radio.hotmixradio.HomeActivity:StopChromecast"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stopCastReceiver);
        super.onDestroy();
    }

    /**
     * Loads the stream on the connected cast device. False when none is connected.
     */
    public boolean castMedia(String url, String logo, String title) {
        VideoCastManager castManager = VideoCastManager.getInstance();
        // Short-circuits, so loadMedia is tried only when a device is connected. Its arguments
        // come in the order url, title, logo, which differs from this method's order.
        return castManager.isConnected() && castManager.loadMedia(url, title, logo);
    }

    public void stopCast() {
        VideoCastManager.getInstance().stop();
    }
}
