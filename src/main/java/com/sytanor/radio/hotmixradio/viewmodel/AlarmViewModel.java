/*
 * Starts and stops stream playback for the alarm timer through the shared StreamManager; timerSet
 * records whether the last call was a start.
 */
package com.sytanor.radio.hotmixradio.viewmodel;

import android.content.Context;

import com.sytanor.radio.hotmixradio.media.StreamManager;

public final class AlarmViewModel {
  private final Context context;
  private final StreamManager playerManager;
  private boolean timerSet;

  public AlarmViewModel(Context context) {
    // Only the application context is kept, so this object does not hold on to an activity.
    this.context = context.getApplicationContext();
    this.playerManager = StreamManager.getInstance();
  }

  public final void startTimer(int station) {
    playerManager.setStation(context, station);
    playerManager.playInBackground(context);
    timerSet = true;
  }

  public final void stopTimer() {
    playerManager.stopPlayback(context, false);
    timerSet = false;
  }

  public final boolean isTimerSet() {
    return this.timerSet;
  }
}
