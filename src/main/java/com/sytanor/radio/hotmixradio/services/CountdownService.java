/*
 * Runs a sleep timer as a started service. start and stop send an int "timer_command", a duration
 * in seconds or -1 to cancel, which onStartCommand turns into a replaced or cancelled
 * CountDownTimer. While it runs, each tick broadcasts the seconds left on sleepIntent. On finish
 * it broadcasts -1, stops playback or asks the UI to stop casting, and stops the service.
 */
package com.sytanor.radio.hotmixradio.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.util.LogUtils;

public class CountdownService extends Service {

    private CountDownTimer timer;

    /**
     * Builds a timer only when none exists, so resetTimer must clear the old one first; ticks
     * arrive every 250 ms.
     */
    private void createTimer(int durationInSeconds){
        if (timer == null) {
            timer = new CountDownTimer(durationInSeconds * 1000, 250) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Truncates: 59800 ms left reports 59, so the same value goes out on several
                    // ticks.
                    int seconds = (int) millisUntilFinished / 1000;
                    LogUtils.log("Timer seconds remaining=" + seconds);

                    sleepIntent.putExtra("time_remaining", seconds);
                    sendBroadcast(sleepIntent);
                }

                @Override
                public void onFinish() {
                    LogUtils.log("Timer finished");

                    sleepIntent.putExtra("time_remaining", -1);

                    // While casting, stopping is delegated by broadcast; otherwise the local
                    // stream is stopped directly.
                    if (StreamManager.getInstance().isCastEnabled()) {
                        sendBroadcast(new Intent("com.sytanor.radio.hotmixradio.HomeActivity:StopChromecast"));
                    } else {
                        StreamManager.getInstance().stopPlayback(CountdownService.this, true);
                    }

                    sendBroadcast(sleepIntent);
                    stopSelf();
                }
            };
        }
    }

    /**
     * One intent is reused for every broadcast; only its time_remaining extra changes.
     */
    private Intent sleepIntent = new Intent("com.sytanor.radio.hotmixradio.receivers.SleepTimerBroadcastReceiver");

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // -2 is the default and means no command, so such starts leave the current timer
            // untouched.
            int command = intent.getIntExtra("timer_command", -2);
            intent.removeExtra("timer_command");

            if (command != -2) {
                if (command != -1) {
                    // Any other value, including 0, is a duration: 1800 gives a 30-minute timer
                    // that replaces any running one.
                    resetTimer(command);
                    startTimer();
                } else {
                    cancelTimer();
                    // Nothing is left to run, so the service ends unless a later start arrived. A
                    // cancel returns START_NOT_STICKY, so the system does not recreate the service for it.
                    stopSelf(startId);
                    return START_NOT_STICKY;
                }
            }
        }
        return START_STICKY;
    }

    public void resetTimer(int durationInSeconds){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        createTimer(durationInSeconds);
    }

    /**
     * Cancels the countdown and broadcasts -1 but keeps the timer object; startTimer would run it
     * again from its full duration.
     */
    public void cancelTimer(){
        if (timer != null) {
            timer.cancel();
            sleepIntent.putExtra("time_remaining", -1);
            sendBroadcast(sleepIntent);
        }
    }

    public void startTimer(){
        if (timer != null) {
            timer.start();
        }
    }

    /**
     * Helper to start timer with a duration in seconds
     */
    public static void start(Context context, int duration){
        Intent serviceIntent = new Intent(context, CountdownService.class);
        serviceIntent.putExtra("timer_command", duration);
        context.startService(serviceIntent);
    }

    /**
     * Helper to stop timer
     */
    public static void stop(Context context){
        Intent serviceIntent = new Intent(context, CountdownService.class);
        serviceIntent.putExtra("timer_command", -1);
        context.startService(serviceIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
