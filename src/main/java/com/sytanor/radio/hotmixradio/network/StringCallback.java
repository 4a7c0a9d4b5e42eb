/*
 * Receives the raw body text, or null when the download failed.
 */
package com.sytanor.radio.hotmixradio.network;

public interface StringCallback {
    void onResult(String jsonString);
}
