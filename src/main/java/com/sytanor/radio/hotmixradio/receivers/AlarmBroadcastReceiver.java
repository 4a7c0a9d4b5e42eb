/*
 * Handles the alarm broadcast. It takes a wake lock first so the device stays awake, then starts
 * AlarmService with the saved station if the alarm is still enabled.
 */
package com.sytanor.radio.hotmixradio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.PlaybackController;
import com.sytanor.radio.hotmixradio.util.LogUtils;
import com.sytanor.radio.hotmixradio.services.AlarmService;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PlaybackController.acquireWakeLock(context);
        LogUtils.logDebug("AlarmBroadcast", "Alarm broadcast received.");
        if (AppPreferences.isAlarmEnabled()) {
            AlarmService.startAlarm(context, AppPreferences.getAlarmStation());
        } else {
            // With the alarm turned off no service is started, so the lock taken above is released
            // here.
            PlaybackController.releaseWakeLock();
        }
    }

}
