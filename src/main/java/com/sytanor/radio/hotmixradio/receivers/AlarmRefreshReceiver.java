/*
 * After boot completes, reschedules the saved alarm through AlarmPlayer when the preference says
 * it is on. Broadcasts with any other action are ignored.
 */
package com.sytanor.radio.hotmixradio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytanor.radio.hotmixradio.media.AlarmPlayer;
import com.sytanor.radio.hotmixradio.media.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

/**
 * Renews Alarm after device restart.
 */
public final class AlarmRefreshReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // These Kotlin checks throw if the system delivers a null context or intent.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");

        if (Intrinsics.areEqual(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            if ( AppPreferences.isAlarmEnabled()) new AlarmPlayer(context).restoreSavedAlarm();
        }
    }

}
