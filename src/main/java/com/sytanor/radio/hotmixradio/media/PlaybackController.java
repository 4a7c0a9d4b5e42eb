/*
 * Keeps at most one process-wide partial wake lock. A new lock is made only when none is held, so
 * calls made while it is held do not extend it. The lock lapses on its own after 30 seconds unless
 * releaseWakeLock drops it earlier.
 */
package com.sytanor.radio.hotmixradio.media;

import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.Nullable;

public class PlaybackController {

  @Nullable
  private static PowerManager.WakeLock wakeLock;

  public static void acquireWakeLock(Context context) {
    // A lock that has timed out counts as not held and is replaced.
    if(wakeLock == null || !wakeLock.isHeld()) {
      wakeLock = null;
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      if(powerManager != null) {
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE,
                "Airwave::CpuWakeLock");
        wakeLock.acquire(30000);
      }
    }
  }

  public static void releaseWakeLock() {
    if(wakeLock != null) {
      if (wakeLock.isHeld()) {
        wakeLock.release();
      }

      wakeLock = null;
    }
  }
}
