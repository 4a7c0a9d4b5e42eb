package com.sytanor.radio.hotmixradio.media;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioApplication;
import com.sytanor.radio.hotmixradio.receivers.AlarmBroadcastReceiver;
import com.sytanor.radio.hotmixradio.receivers.AlarmRefreshReceiver;
import com.sytanor.radio.hotmixradio.util.LogUtils;

import java.util.Calendar;

/**
 * Manages one daily alarm. Every instance builds the same broadcast PendingIntent, request code 0,
 * so cancel() also removes alarms set by other instances.
 */
public class AlarmPlayer {

	private final PendingIntent alarmIntent;
	private final AlarmManager alarmManager;
	private final ComponentName refreshReceiver;
	private final PackageManager packageManager;

	public AlarmPlayer(Context context) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		refreshReceiver = new ComponentName(context, AlarmRefreshReceiver.class);
		packageManager = context.getPackageManager();
	}

	/**
	 * The refresh receiver is enabled only while an alarm is scheduled. DONT_KILL_APP keeps the
	 * running process alive during the change.
	 */
	private void disableRefreshReceiver() {
		packageManager.setComponentEnabledSetting(refreshReceiver,
													PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
													PackageManager.DONT_KILL_APP);
	}

	private void enableRefreshReceiver() {
		packageManager.setComponentEnabledSetting(refreshReceiver,
													PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
													PackageManager.DONT_KILL_APP);
	}

	public void scheduleAt(long trigger) {
		scheduleAt(trigger, true);
	}

	public void restoreSavedAlarm() {
		long trigger = AppPreferences.getAlarmTime();
		scheduleAt(trigger, false);
	}

	/**
	 * Only the hour and minute of trigger are used, and the next occurrence is recomputed from
	 * now. A saved trigger of yesterday 07:30 becomes the coming 07:30.
	 */
	public void scheduleAt(long trigger, boolean showToast) {
		Calendar triggerCal = Calendar.getInstance();
		triggerCal.setTimeInMillis(trigger);

		int hour = triggerCal.get(Calendar.HOUR_OF_DAY);
		int minute = triggerCal.get(Calendar.MINUTE);

		setAlarm(hour, minute, showToast);
	}

	/**
	 * Returns millisecond representation of the given daily trigger.
	 *
	 * @param hour the hour of the day in 24h format.
	 * @param minute the minute in the hour.
	 * @return the time in millis at which the alarm should be triggered.
	 */
	private long computeNextTrigger(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);

		// A matching minute counts as already past: at 07:30:10, a 07:30 alarm goes to tomorrow.
		// Seconds and milliseconds are cleared, so at 08:15:42 the result is tomorrow 07:30:00.
		if ((hour > currentHour) || (hour == currentHour && minute > currentMinute)) {
			// We are not past the trigger time
		} else {
			// We are past the trigger time today, set alarm for tomorrow
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		// Set the trigger time
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTimeInMillis();
	}

	public void setAlarm(int hour, int minute) {
		setAlarm(hour, minute, true);
	}

	@SuppressLint("NewApi")
	public void setAlarm(int hour, int minute, boolean showToast) {
		// First cancel previous alarm if any
		alarmManager.cancel(alarmIntent);

		enableRefreshReceiver();

		// Set the next alarm trigger time
		long nextTrigger = computeNextTrigger(hour, minute);

		// Set the alarm
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Before KitKat, set() fires at the exact time.
			LogUtils.logDebug("AlarmSetter", "Setting alarm for pre-kitkat versions...");
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextTrigger, alarmIntent);

		} else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			LogUtils.logDebug("AlarmSetter", "Setting alarm for kitkat version...");
			// From KitKat on, set() may be batched, so setExact is needed for an on-time alarm.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTrigger, alarmIntent);

		} else {
			// setAlarmClock also exposes the alarm to the system as a user alarm clock.
			LogUtils.logDebug("AlarmSetter", "Setting alarm for lollipop+ versions...");
			AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(nextTrigger, alarmIntent);
			alarmManager.setAlarmClock(clockInfo, alarmIntent);
		}

		// The time is stored so restoreSavedAlarm can schedule it again without a toast.
		AppPreferences.setAlarmTime(nextTrigger);

		if(showToast) {
			Toast.makeText(RadioApplication.getAppContext(), R.string.alarm_set, Toast.LENGTH_SHORT).show();
		}
	}

	public void cancelAlarm() {
		alarmManager.cancel(alarmIntent);
		disableRefreshReceiver();
		Toast.makeText(RadioApplication.getAppContext(), R.string.alarm_canceled, Toast.LENGTH_SHORT).show();
	}

}
