/*
 * Redirects each incoming broadcast to GcmIntentService by giving the same intent an explicit
 * component, so its extras reach the service unchanged. startWakefulService takes the wake lock
 * before the service starts, and the result code marks the broadcast as handled.
 */
package com.sytanor.radio.hotmixradio.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.sytanor.radio.hotmixradio.services.GcmIntentService;

/**
 * Receives the GCM messages and hands them to GcmIntentService, holding a wake lock until the
 * service completes the intent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        setResultCode(Activity.RESULT_OK);
    }
}
