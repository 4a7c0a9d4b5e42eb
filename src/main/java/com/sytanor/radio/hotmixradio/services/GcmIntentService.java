/*
 * Turns incoming GCM data messages into a status-bar notification. onHandleIntent passes on only
 * non-empty regular messages and then releases the wake lock of the receiver that started it.
 * showNotification picks the text from the extras and chooses the activity to open from whether
 * the app is in the background.
 */
package com.sytanor.radio.hotmixradio.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioApplication;
import com.sytanor.radio.hotmixradio.SplashScreen;
import com.sytanor.radio.hotmixradio.util.LogUtils;

/**
 * Handles the incoming Google Cloud Messages (used to receive push notifications)
 *
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private void showNotification(Bundle extras) {
        LogUtils.log("GCM: Message arrived. Creating notification...");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        // Notification channels exist only from Android O; the same channel id is passed to the
        // builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "hotmix_notifications_channel_name";
            String description = "hotmix_notifications_channel_description";
            NotificationChannel channel = new NotificationChannel("hotmix_notifications_channel_id", name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }

        // Text comes from "message", else from "default"; a bundle with neither yields an empty
        // text.
        String msg = "";
        if (extras.containsKey("message")){
            msg = extras.getString("message");
        } else if (extras.containsKey("default")){
            msg = extras.getString("default");
        }

        String title = getString(R.string.app_name);
        Context context = this;

        Intent notificationIntent;
        // From the background the app opens at SplashScreen; in the foreground the flags bring the
        // existing HomeActivity to the top instead of stacking a new one.
        if (RadioApplication.isInBackground()) {
            notificationIntent = new Intent(context, SplashScreen.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            notificationIntent = new Intent(context, HomeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "hotmix_notifications_channel_id")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setContentIntent(intent)
                        .setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND);


        // Fixed id 1, so each new message replaces the previous notification rather than adding
        // another.
        notificationManager.notify(1, builder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // Only regular messages with data are shown; other message types are dropped.
            if (extras != null && !extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                showNotification(extras);
            }
            // Runs for every non-null intent, shown or not, to release the wake lock held by the
            // WakefulBroadcastReceiver that started this service.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
