/*
 * Stands in for com.spoledge.aacdecoder.PlayerCallback of the AAC decoder library, which is not
 * served here. Working replacement, written from its caller (StreamService); MultiPlayer in this
 * folder calls it.
 */
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

import java.util.Map;

/**
 * Receives the player's events. MultiPlayer calls every method from its own reading thread.
 */
public interface PlayerCallback {

    /**
     * The stream is open and its data is about to be read.
     */
    void playerStarted();

    /**
     * Called as audio data arrives.
     *
     * @param isPlaying false while the audio buffer is empty (data is being buffered)
     * @param audioBufferSizeMs the audio waiting in the buffer, in ms
     * @param audioBufferCapacityMs the capacity of the buffer, in ms
     */
    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    /**
     * The player stopped, by stop() or at the end of the stream.
     * playerException may follow when a read failed.
     *
     * @param playedMs the audio played, in ms
     */
    void playerStopped(int playedMs);

    /**
     * The stream could not be opened or read.
     */
    void playerException(Throwable t);

    /**
     * One metadata block of the stream, e.g. "StreamTitle" -> "Artist - Title||1234||S".
     */
    void playerMetadata(Map<String, String> metadata);

    /**
     * The audio track for the stream format was created: the audio is playing.
     */
    void playerAudioTrackCreated(AudioTrack audioTrack);
}
