/*
 * Drives the wake-up alarm from AlarmManager through AlarmService to StreamService. The alarm must
 * play the stored station, raise the music volume from zero, re-arm at the same hour, and stop
 * when asked. Each service is built by Robolectric from the intent the previous step started, as
 * found by waitForStartedService. Main-looper time is advanced by hand to move the volume fade
 * forward.
 */
package com.sytanor.radio.hotmixradio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.SeekBar;

import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioTestCase;
import com.sytanor.radio.hotmixradio.media.AlarmPlayer;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.receivers.AlarmBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;

public class AlarmServiceTest extends RadioTestCase {

    @Test
    public void alarmPlaysStoredStationFadingInUntilNotificationStop() throws Exception {
        HomeActivity home = startApp();
        AppPreferences.setAlarmStation(2);
        AppPreferences.setAlarmEnabled(true);
        new AlarmPlayer(home).setAlarm(7, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        // Clears the services started by startApp, so the waits below return only the ones started
        // by the alarm.
        shadowOf(home.getApplication()).clearStartedServices();

        // Fires the pending intent as AlarmManager would, and the receiver it reaches starts
        // AlarmService.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ServiceController<AlarmService> alarm = Robolectric.buildService(AlarmService.class,
                waitForStartedService(AlarmService.class)).create().startCommand(0, 1);
        // The first action of the foreground notification is the stop button used at the end of
        // the test.
        Notification notification = shadowOf(alarm.get()).getLastForegroundNotification();
        assertEquals("_Stop", notification.actions[0].title);
        // The fade starts from zero volume.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Calendar next = Calendar.getInstance();
        // After firing, the next scheduled alarm must again be at 7 o'clock and lie in the future.
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertTrue(next.getTimeInMillis() > System.currentTimeMillis());

        ServiceController<StreamService> stream = Robolectric.buildService(StreamService.class,
                waitForStartedService(StreamService.class)).create().startCommand(0, 1);
        waitUntil(() -> StreamManager.getInstance().isPlaying());
        assertEquals(2, StreamManager.getInstance().getCurrentStation());
        // Advances the main looper by 33 s, long enough for the fade to reach its target.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        // The target is 70 % of the maximum, rounded up; a maximum of 15 gives ceil(10.5) = 11.
        int target = (int) Math.ceil(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7);
        assertEquals(target, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Sending the stop action starts StreamService again, and that intent is then delivered as
        // a second start command (start id 2).
        notification.actions[0].actionIntent.send();
        stream.withIntent(waitForStartedService(StreamService.class)).startCommand(0, 2);
        // Stopping must end AlarmService and its foreground state as well as the stream.
        assertTrue(shadowOf(alarm.get()).isStoppedBySelf());
        assertTrue(shadowOf(alarm.get()).isForegroundStopped());
        assertFalse(StreamManager.getInstance().isPlaying());
    }

    @Test
    public void playerVolumeBarStopsTheFadeAndToggleStopsTheAlarm() throws Exception {
        HomeActivity home = startApp();
        AppPreferences.setAlarmEnabled(true);
        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(home.getApplication()).clearStartedServices();
        // Calls the receiver directly with an empty intent instead of going through AlarmManager.
        new AlarmBroadcastReceiver().onReceive(home, new Intent());
        ServiceController<AlarmService> alarm = Robolectric.buildService(AlarmService.class,
                waitForStartedService(AlarmService.class)).create().startCommand(0, 1);
        Robolectric.buildService(StreamService.class, waitForStartedService(StreamService.class)).create().startCommand(0, 1);
        waitUntil(() -> StreamManager.getInstance().isPlaying());
        ((ExpandableListView) home.findViewById(R.id.expandablelistview_drawer)).performItemClick(null, 1, 1);
        waitUntil(() -> home.findViewById(R.id.seekbar_volume_control) != null);

        // Eight seconds into the fade, the volume has risen but not yet finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        int faded = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        SeekBar volumeBar = home.findViewById(R.id.seekbar_volume_control);
        // A press followed by a drag on the seek bar (x from 5 to 80) counts as the user taking
        // over the volume.
        volumeBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        volumeBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 5, 0));
        // Thirty more seconds would finish a running fade, yet the volume must still be the value
        // read at eight seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(faded > 0);
        assertEquals(faded, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Toggling the player while the alarm plays stops AlarmService.
        home.findViewById(R.id.imageview_toggle_player).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarm.get()).isStoppedBySelf());
    }
}
