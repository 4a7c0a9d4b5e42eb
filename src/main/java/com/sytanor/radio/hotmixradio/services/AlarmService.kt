/*
 * Runs an alarm as a foreground service and stops it on request. startAlarm starts the service
 * with an alarm id. onStartCommand then promotes it to foreground with the alarm notification,
 * takes a wake lock, starts the view model's timer, mutes the fader and restores the saved alarm.
 * A receiver registered in onCreate and removed in onDestroy handles two actions. ACTION_STOP ends
 * the timer, cancels the fader, broadcasts ACTION_ALARM_STOPPED and stops the service;
 * ACTION_STOP_VOLUME_UPDATE only cancels the fader.
 */
package com.sytanor.radio.hotmixradio.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import com.sytanor.radio.hotmixradio.media.AlarmPlayer
import com.sytanor.radio.hotmixradio.media.PlaybackController
import com.sytanor.radio.hotmixradio.media.VolumeFader
import com.sytanor.radio.hotmixradio.notification.AlarmNotification
import com.sytanor.radio.hotmixradio.viewmodel.AlarmViewModel
import timber.log.Timber

class AlarmService : Service() {

    private lateinit var streamVolumeIncreaser: VolumeFader
    private lateinit var alarmViewModel: AlarmViewModel

    override fun onCreate() {
        super.onCreate()

        alarmViewModel = createViewModel(applicationContext)
        streamVolumeIncreaser = createVolumeFader(this)

        registerReceiver(
                actionReceiver,
                IntentFilter(ACTION_STOP).apply {
                    addAction(ACTION_STOP_VOLUME_UPDATE)
                }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(actionReceiver)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent gives a null id and a missing extra gives -1; in both cases the check
        // below skips the whole start sequence.
        val alarmId = intent?.getIntExtra(ARG_ALARM_ID, -1)
        intent?.removeExtra(ARG_ALARM_ID)

        if (alarmId != null && alarmId != -1 && !alarmViewModel.isTimerSet()) { // ignore the request while an alarm is already running
            // Goes foreground first, as a service started with startForegroundService must. The
            // fader is muted before the stream sounds; AlarmPlayer then arms the next day's alarm.
            startForeground(NOTIFICATION_ID, AlarmNotification(this, alarmId).buildNotification())
            PlaybackController.acquireWakeLock(this)
            alarmViewModel.startTimer(alarmId)
            streamVolumeIncreaser.mute()
            AlarmPlayer(this).restoreSavedAlarm()
        }

        // If the process is killed, the system does not recreate the service, so an alarm
        // interrupted that way is not resumed.
        return Service.START_NOT_STICKY
    }

    private fun createVolumeFader(context: Context): VolumeFader {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return VolumeFader(audioManager)
    }

    private fun createViewModel(context: Context) = AlarmViewModel(context)

    /**
     * Declared as a property so that the same instance is registered in onCreate and unregistered
     * in onDestroy. Actions other than the two in the filter fall through the when and are
     * ignored.
     */
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.d("Broadcast received: ${intent?.action}")
            when (intent?.action) {
                ACTION_STOP -> stopAlarm()
                ACTION_STOP_VOLUME_UPDATE -> stopVolumeIncrease()
            }
        }
    }

    /**
     * Stops the timer and the fader first, then notifies other components through
     * ACTION_ALARM_STOPPED, and ends the service last. The notification's stop button leads here.
     */
    private fun stopAlarm() {
        alarmViewModel.stopTimer()
        streamVolumeIncreaser.cancel()
        sendBroadcast(Intent(ACTION_ALARM_STOPPED))
        stopForegroundAndSelf()
    }

    private fun stopVolumeIncrease() {
        streamVolumeIncreaser.cancel()
    }

    private fun stopForegroundAndSelf() {
        // Passing true also removes the notification when the service leaves the foreground.
        stopForeground(true)
        stopSelf()
    }

    companion object {
        const val ACTION_STOP = "com.sampledev.hotmixradio.notification.ACTION_STOP"
        private const val ACTION_STOP_VOLUME_UPDATE = "com.sampledev.hotmixradio.services.ACTION_STOP_VOLUME_UPDATE"
        private const val ACTION_ALARM_STOPPED = "com.sampledev.hotmixradio.services.ACTION_ALARM_STOPPED"
        private const val ARG_ALARM_ID = "arg_alarm_id"
        private const val NOTIFICATION_ID = 1

        @JvmStatic
        fun startAlarm(context: Context, alarmId: Int) {
            val serviceIntent = Intent(context, AlarmService::class.java)
            serviceIntent.putExtra(ARG_ALARM_ID, alarmId)

            // From API 26, startForegroundService requires onStartCommand to call startForeground
            // soon after; earlier versions use a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }
        }

        @JvmStatic
        fun sendStopAction(context: Context) {
            context.sendBroadcast(Intent(ACTION_STOP)) // send to our action receiver
        }

        @JvmStatic
        fun sendStopVolumeUpdate(context: Context?) {
            context?.sendBroadcast(Intent(ACTION_STOP_VOLUME_UPDATE)) // send to our action receiver
        }
    }
}
