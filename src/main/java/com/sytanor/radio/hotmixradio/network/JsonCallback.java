/*
 * Receives the parsed model, or null when fetching or parsing failed.
 */
package com.sytanor.radio.hotmixradio.network;

public interface JsonCallback<T> {
    void onResult(T object);
}
