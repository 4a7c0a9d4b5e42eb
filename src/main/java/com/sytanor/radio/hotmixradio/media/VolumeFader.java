/*
 * Mutes the music stream and then ramps it back up on the main thread. mute drops the volume to
 * zero and waits two seconds. Then startFade posts a self-rescheduling Runnable that raises the
 * volume by one step per tick and reports each step to StreamManager. All timing runs on one
 * static main-looper Handler, so cancel stops pending fades from every VolumeFader instance.
 */
package com.sytanor.radio.hotmixradio.media;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public final class VolumeFader {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StreamManager streamManager;
    private final AudioManager audioManager;
    public static final VolumeScaler SCALER = new VolumeScaler();

    public VolumeFader(@NonNull AudioManager audioManager) {
        this.audioManager = audioManager;
        this.streamManager = StreamManager.getInstance();
    }

    public void cancel() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    // Silences the music stream, then fades it back in up to 70% of the maximum after two seconds.
    public void mute() {
        int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For a maximum of 15, ceil(15 * 0.7) = ceil(10.5) gives 11 steps.
        int newVolume = SCALER.computeTarget(volume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        mainHandler.postDelayed(() -> startFade(newVolume), 2000);
    }

    // Raises the volume one step at a time, spreading the steps over 30 seconds.
    private void startFade(int steps) {
        // With 11 steps the delay is 30000 / 11 = 2727 ms by integer division.
        long delay = 30000 / steps;
        final int[] counter = {1};
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (counter[0] <= steps) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, counter[0], 0);
                    streamManager.dispatchProgress(counter[0]);
                    counter[0]++;
                    mainHandler.postDelayed(this, delay);
                }
            }
        });
    }

    public static final class VolumeScaler {
        private VolumeScaler() {
        }

        private int computeTarget(int oldVolume) {
            return (int) Math.ceil(oldVolume * 0.7);
        }
    }
}
