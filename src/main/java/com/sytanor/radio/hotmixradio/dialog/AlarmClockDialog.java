/*
 * Lets the user switch a stored alarm on or off and choose its station and time. AppPreferences
 * holds the settings and AlarmPlayer does the scheduling. onCreateView inflates and wires the
 * views. onActivityCreated then loads the stored station and time into those views, and attaches
 * the switch listener only after that. Turning the switch on or off writes the enabled flag and
 * either schedules or cancels the alarm. A picked time goes to AlarmPlayer.setAlarm and is read
 * back into alarmTime. A station picked in the child StationPickerDialog is stored and its image
 * is shown.
 */
package com.sytanor.radio.hotmixradio.dialog;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.media.AlarmPlayer;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.ConfigManager;
import com.sytanor.radio.hotmixradio.model.config.StationConfig;
import com.sytanor.radio.hotmixradio.util.AppUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog to set up the alarm clock.
 */

public class AlarmClockDialog extends DialogFragment implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, StationPickerDialog.StationPickerListener {

	/**
	 * Built in onActivityCreated from the host activity. The switch and time-picker callbacks use
	 * it, and they can only fire after that point.
	 */
	private AlarmPlayer alarmScheduler;

	private SwitchCompat alarmSwitch;
	private Button stationButton, timeButton, cancelButton;
	private ImageView stationImage;
	private TextView timeText, alarmStatusText;

	/**
	 * Hour (0-23) and minute shown in timeText and used as the starting value of the
	 * TimePickerDialog. refreshAlarm fills them from the stored alarm, and a picked time
	 * overwrites them.
	 */
	private int hour, minute;
	/**
	 * Stored alarm timestamp in milliseconds, passed to scheduleAt when the switch is turned on.
	 */
	private long alarmTime;

   /**
    * The station index travels in the fragment arguments. A caller can pass -1, the same value
    * onActivityCreated uses as its default, to keep the stored alarm station.
    */
   public static AlarmClockDialog newInstance( int stationIndex ) {
      AlarmClockDialog dialog = new AlarmClockDialog();
      Bundle args = new Bundle();
      args.putInt( "station", stationIndex );
      dialog.setArguments( args );
      return dialog;
   }

	@Override
	public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
		super.onActivityCreated(savedInstanceState);
		alarmScheduler = new AlarmPlayer(getActivity());

		// A missing key reads as -1. Any other index replaces the stored alarm station before
		// refreshAlarm reads it back, so these two steps must stay in this order.
		int stationIndex = getArguments().getInt("station", -1);
		//If we have an asked station
		if(stationIndex != -1)
			AppPreferences.setAlarmStation(stationIndex);

		refreshAlarm();
		boolean isEnabled = AppPreferences.isAlarmEnabled();
		// The listener is attached after setChecked. Restoring the stored state therefore does not
		// call onCheckedChanged, which would reschedule or cancel the alarm.
		alarmSwitch.setChecked(isEnabled);
		alarmSwitch.setOnCheckedChangeListener(this);
		showAlarmStatus(isEnabled);
		// The station and time buttons start enabled only when the alarm is. From then on,
		// onCheckedChanged keeps them in step.
		stationButton.setEnabled(isEnabled);
		timeButton.setEnabled(isEnabled);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppPreferences.setAlarmEnabled(isChecked);
		stationButton.setEnabled( isChecked );
		timeButton.setEnabled( isChecked );
		showAlarmStatus(isChecked);
		if(isChecked) {
			// alarmTime is the stored time: read in refreshAlarm, and again after a time is picked.
			alarmScheduler.scheduleAt(alarmTime);
			//Show a message warning on the Doze mode
			showPowerSavingDialog();
		}
		else
			alarmScheduler.cancelAlarm();
	}

	@Override
	public void onClick( View v ) {
		switch(v.getId()) {
			case R.id.button_station_set:
				StationPickerDialog stationDialog = new StationPickerDialog();
				stationDialog.setListener(this);
				stationDialog.show(getChildFragmentManager(), "StationDialog");
				break;
			case R.id.button_time_set:
				// A 24-hour picker that starts at the current hour and minute. On confirm, the
				// time is shown and passed to setAlarm. alarmTime is then re-read from
				// preferences, so a later switch toggle schedules whatever value is stored now.
				TimePickerDialog timeDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						hour = hourOfDay;
						// The parameter minute hides the field, so the field has to be reached
						// through AlarmClockDialog.this.
						AlarmClockDialog.this.minute = minute;
						showTime(hour, AlarmClockDialog.this.minute);
						alarmScheduler.setAlarm(hour, AlarmClockDialog.this.minute);
						alarmTime = AppPreferences.getAlarmTime();
					}
				}, hour, minute, true);
				timeDialog.show();
				break;
			case R.id.alarm_clock_cancel_button:
				getDialog().dismiss();
				break;
		}
	}

	/**
	 * Left empty: the picker cancels itself right after calling this, and nothing here needs
	 * updating.
	 */
	@Override
	public void onCloseRequested() {

	}

	/**
	 * Stores the index and shows that station's image. Returning true tells StationPickerDialog to
	 * close. The index goes straight into get(), so it must lie within the configured station
	 * list.
	 */
	@Override
	public boolean onStationSelected(int index) {
		AppPreferences.setAlarmStation(index);
		int roundStationImageRes = ConfigManager.getInstance().getStations().get(index).getImageRes();
		stationImage.setImageResource(roundStationImageRes);
		return true;
	}

	@Override
	public void onCreate( @Nullable Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
		View rootView = inflater.inflate(R.layout.fragment_alarm_clock,container, false);
		stationImage = rootView.findViewById(R.id.imageview_station_home);
		alarmSwitch = rootView.findViewById(R.id.switch_alarm_clock);
		stationButton = rootView.findViewById(R.id.button_station_set);
		stationButton.setOnClickListener(this);
		timeButton = rootView.findViewById(R.id.button_time_set);
		timeButton.setOnClickListener(this);
		timeText = rootView.findViewById(R.id.textview_time);
		alarmStatusText = rootView.findViewById(R.id.textview_set_alarm);
		cancelButton = rootView.findViewById(R.id.alarm_clock_cancel_button);
		cancelButton.setOnClickListener(this);
		return rootView;
	}

	private void refreshAlarm(){
		// The stored alarm station is used directly as an index into the station list. An index
		// outside the list makes get() throw.
		int roundStationImageRes = ConfigManager.getInstance().getStations().get(AppPreferences.getAlarmStation()).getImageRes();
		stationImage.setImageResource(roundStationImageRes);
		alarmTime = AppPreferences.getAlarmTime();
		// Calendar.getInstance uses the default time zone. A timestamp falling at 07:30 local time
		// therefore gives hour 7 and minute 30.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(alarmTime);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		showTime(hour, minute);
	}

	private void showAlarmStatus(boolean isEnabled) {
		alarmStatusText.setText( isEnabled ? R.string.alarm_clock_unset : R.string.alarm_clock_set);
	}

	private void showTime(int hour,int minute) {
		// Zero-padded 24-hour text: hour 7 and minute 5 become 07:05.
		timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
	}

   private void showPowerSavingDialog() {
      // The notice appears only when the device reports power-save mode. Passing -1 as
      // negativeText leaves out the negative button, because MessageDialog adds buttons only for
      // values above 0. Both listener methods are empty, so OK simply closes the notice.
      if ( AppUtils.isPowerSaveMode( getActivity() ) ) {
         MessageDialog.openDialog( getFragmentManager(), R.string.power_saving_title, R.string.power_saving_description,
               R.string.ok, -1, new DialogButtonListener() { @Override public void onPositiveClicked() { }
                                               @Override public void onNegativeClicked() { }
                                           }, true, "power_saving_dialog" );
      }
	}

}
