/*
 * Builds the high-priority alarm notification that AlarmService shows while an alarm sounds. The
 * constructor prepares three pending intents once: tapping the body opens SplashScreen, the stop
 * action broadcasts ACTION_STOP to the service's receiver, and the full-screen intent opens
 * HomeActivity with should_start_player. buildNotification registers the channel before building,
 * so it can be the first call made.
 */
package com.sytanor.radio.hotmixradio.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.sytanor.radio.hotmixradio.HomeActivity
import com.sytanor.radio.hotmixradio.R
import com.sytanor.radio.hotmixradio.SplashScreen
import com.sytanor.radio.hotmixradio.services.AlarmService.Companion.ACTION_STOP

class AlarmNotification(
        private val context: Context,
        private val shouldStartPlayer: Int
) {
    private val contentIntent: PendingIntent

    private val stopIntent: PendingIntent
    private val fullScreenIntent: PendingIntent
    private val playerIntent = Intent(context, HomeActivity::class.java).apply {
        putExtra("should_start_player", shouldStartPlayer)
    }


    init {
        // Request codes 1, 2 and 4 keep each PendingIntent apart. With FLAG_UPDATE_CURRENT, a
        // matching existing PendingIntent keeps its identity but takes the new extras, so a later
        // alarm overwrites should_start_player.
        val contentIntentRequestCode = 1
        contentIntent = PendingIntent.getActivity(
                context,
                contentIntentRequestCode,
                Intent(context, SplashScreen::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT)

        val stopIntentRequestCode = 2
        stopIntent = PendingIntent.getBroadcast(
                context,
                stopIntentRequestCode,
                Intent(ACTION_STOP),
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        val fullScreenIntentRequestCode = 4
        fullScreenIntent = PendingIntent.getActivity(
                context,
                fullScreenIntentRequestCode,
                playerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26. Creating a channel whose id is already registered
        // leaves the existing one in place, so calling this on every build still gives a single
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.app_name)
            val channel = NotificationChannel(ALARM_TRIGGERED_CHANNEL_ID, name, NOTIFICATION_LEVEL)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun buildNotification(): Notification {
        createNotificationChannel()
        return NotificationCompat.Builder(context, ALARM_TRIGGERED_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(contentIntent)
                .setContentTitle("_alarm title")
                .setContentText("_content text")
                .addAction(R.drawable.notification_close, "_Stop", stopIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setFullScreenIntent(fullScreenIntent, true)
                .build()
    }

    companion object {
        private const val ALARM_TRIGGERED_CHANNEL_ID = "alarm_trigger_channel"
        private const val NOTIFICATION_LEVEL = NotificationManager.IMPORTANCE_HIGH
    }
}
