/*
 * Drives the alarm clock dialog opened from the drawer and from the player's station menu. It
 * switches the alarm on and off, picks a time in a `TimePickerDialog` and a station in a child
 * `StationDialog`, and checks the alarm the shadow `AlarmManager` holds, the stored preferences,
 * the toasts and the enabled state of `AlarmRefreshReceiver`. A second test rebuilds the activity
 * so the station picker is restored from saved fragment state.
 */
package com.sytanor.radio.hotmixradio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.widget.ExpandableListView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioTestCase;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.receivers.AlarmRefreshReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class AlarmClockDialogTest extends RadioTestCase {

    @Test
    public void switchingOnSchedulesTheChosenTimeAndStationAndOffCancels() throws Exception {
        HomeActivity home = startApp();
        // Power saving is on, so switching the alarm on is expected to bring up the power saving
        // dialog as well.
        shadowOf((PowerManager) home.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        ExpandableListView drawer = home.findViewById(R.id.expandablelistview_drawer);
        // Drawer position 5 opens the dialog under the tag `AlarmDialog`.
        drawer.performItemClick(null, 5, 5);
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("AlarmDialog") != null);
        AlarmClockDialog dialog = (AlarmClockDialog) home.getSupportFragmentManager().findFragmentByTag("AlarmDialog");
        View root = dialog.getView();

        ((SwitchCompat) root.findViewById(R.id.switch_alarm_clock)).performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("power_saving_dialog") != null);
        // The alarm is already enabled and announced right after the switch, before any time or
        // station has been picked.
        assertTrue(AppPreferences.isAlarmEnabled());
        assertEquals(home.getString(R.string.alarm_set), ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.button_time_set).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picked time only counts once the positive button is clicked; `updateTime` alone just
        // moves the picker.
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        root.findViewById(R.id.button_station_set).performClick();
        waitUntil(() -> dialog.getChildFragmentManager().findFragmentByTag("StationDialog") != null);
        GridView stations = dialog.getChildFragmentManager().findFragmentByTag("StationDialog").getView()
                .findViewById(R.id.gridview_stations);
        // Picking station 3 closes the picker and reschedules, so the alarm read next carries both
        // the picked time and this station.
        stations.performItemClick(null, 3, 3);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Picking a time and then a station reschedules twice, yet only one alarm may remain: a
        // new schedule replaces the old one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, trigger.get(Calendar.MINUTE));
        // The trigger is 6:45 and still in the future, so when the test runs at 7:00 it has to
        // fall on the next day's 6:45.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(alarm.getTriggerAtMs(), AppPreferences.getAlarmTime());
        assertEquals(3, AppPreferences.getAlarmStation());
        ComponentName refresh = new ComponentName(home, AlarmRefreshReceiver.class);
        // The refresh receiver is enabled only while an alarm is set, and the switch-off below
        // disables it again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, home.getPackageManager().getComponentEnabledSetting(refresh));

        ((SwitchCompat) root.findViewById(R.id.switch_alarm_clock)).performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(home.getString(R.string.alarm_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, home.getPackageManager().getComponentEnabledSetting(refresh));

        // on again: the picked time, not the one stored when the dialog opened
        ((SwitchCompat) root.findViewById(R.id.switch_alarm_clock)).performClick();
        trigger.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(6, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, trigger.get(Calendar.MINUTE));
    }

    @Test
    public void theStationPickerStillClosesAfterTheScreenIsRecreated() throws Exception {
        AppPreferences.setAlarmEnabled(true);
        // A second `HomeActivity` is built from the launched intent so the test holds an
        // `ActivityController` that can recreate it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, startApp().getIntent()).setup();
        clickDrawerRow(controller.get(), 5);
        AlarmClockDialog alarm = (AlarmClockDialog) controller.get().getSupportFragmentManager().findFragmentByTag("AlarmDialog");
        alarm.getView().findViewById(R.id.button_station_set).performClick();
        waitUntil(() -> alarm.getChildFragmentManager().findFragmentByTag("StationDialog") != null);

        // After `recreate()` the old fragment references belong to the destroyed activity, so the
        // picker is found again through the new activity's fragment managers.
        controller.recreate();
        FragmentManager restored = controller.get().getSupportFragmentManager().findFragmentByTag("AlarmDialog").getChildFragmentManager();
        restored.findFragmentByTag("StationDialog").getView().findViewById(R.id.button_close).performClick();
        // The close button of the restored picker must still dismiss it.
        waitUntil(() -> restored.findFragmentByTag("StationDialog") == null);
    }

    @Test
    public void playerStationMenuOpensTheAlarmForThePlayingStation() throws Exception {
        HomeActivity home = startApp();
        ((GridView) home.findViewById(R.id.gridview_stations_home)).performItemClick(null, 4, 4);
        waitUntil(() -> StreamManager.getInstance().getCurrentStation() == 4);
        shadowOf(home).clickMenuItem(R.id.action_options);
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("StationOptionsDialog") != null);
        ListView options = home.getSupportFragmentManager().findFragmentByTag("StationOptionsDialog").getView()
                .findViewById(R.id.dialog_list_view);
        // Option 2 of the station options opens the alarm dialog and stores the playing station as
        // the alarm station.
        options.performItemClick(null, 2, 2);
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("AlarmDialog") != null);
        assertEquals(4, AppPreferences.getAlarmStation());
    }
}
