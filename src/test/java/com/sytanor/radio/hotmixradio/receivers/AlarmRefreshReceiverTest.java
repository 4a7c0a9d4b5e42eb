/*
 * Checks that a boot broadcast re-schedules the alarm stored in AppPreferences while the alarm is
 * enabled, and schedules nothing once it is disabled. An alarm is set through AlarmPlayer, removed
 * from AlarmManager by hand, and then ACTION_BOOT_COMPLETED must put it back.
 */
package com.sytanor.radio.hotmixradio.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sytanor.radio.hotmixradio.RadioTestCase;
import com.sytanor.radio.hotmixradio.media.AlarmPlayer;
import com.sytanor.radio.hotmixradio.media.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class AlarmRefreshReceiverTest extends RadioTestCase {

    @Test
    public void bootRearmsTheStoredAlarmOnlyWhileItIsEnabled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        AppPreferences.setAlarmEnabled(true);
        new AlarmPlayer(app).setAlarm(6, 30);
        // Setting the alarm must also enable the receiver component, or the boot broadcast would
        // never reach it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AlarmRefreshReceiver.class)));
        long trigger = alarms.peekNextScheduledAlarm().getTriggerAtMs();

        // Cancelling the pending intent empties the schedule, so any alarm found afterwards was
        // set by the receiver.
        alarmManager.cancel(alarms.peekNextScheduledAlarm().operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Compares whole minutes (ms / 60000). A trigger at 06:30:00.000 and one at 06:30:00.450
        // give the same quotient, so only the minute has to match.
        assertEquals(trigger / 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs() / 60000);

        alarmManager.cancel(alarms.peekNextScheduledAlarm().operation);
        AppPreferences.setAlarmEnabled(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With the alarm disabled, the boot broadcast leaves the schedule empty.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
