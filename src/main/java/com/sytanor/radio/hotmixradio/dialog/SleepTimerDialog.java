/*
 * Lets the user start or stop a sleep countdown of up to 60 minutes 59 seconds, with the counting
 * done by CountdownService. The dialog does not query the service for its state. Instead, a
 * BroadcastReceiver registered in onCreateView gets time_remaining updates, and applyRemainingTime
 * copies them into the pickers and timerRunning. timerRunning decides whether the pickers and the
 * Set button are enabled, and it survives recreation through the saved instance state. The
 * receiver holds the dialog only weakly and is unregistered in onDestroy.
 */
package com.sytanor.radio.hotmixradio.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.services.CountdownService;

import java.lang.ref.WeakReference;

public class SleepTimerDialog extends DialogFragment implements View.OnClickListener {

   private Button setButton;
   private Button cancelButton;

   /**
    * True while updates report time remaining. It is restored from the saved state and otherwise
    * changed only by applyRemainingTime.
    */
   private boolean timerRunning;

   private SleepTimerReceiver timerReceiver;

   public static SleepTimerDialog newInstance() {
      return new SleepTimerDialog();
   }

   private NumberPicker minutePicker, secondPicker;

   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated( savedInstanceState );

      if ( savedInstanceState != null ) {
         //If the dialog is being recreated, get previous state from our bundle
         timerRunning = savedInstanceState.getBoolean( "countdown_is_running" );
      }
      // This runs after onCreateView, so the pickers and button already exist.
      updateControls(timerRunning);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         // Cancel both stops any countdown and closes the dialog.
         case R.id.sleep_timer_cancel_button:
            CountdownService.stop( getActivity() );
            //Dismiss dialog
            getDialog().dismiss();
            break;
         case R.id.sleep_timer_set_button:
            onSetClicked();
            break;
      }
   }

   /**
    * Starts a countdown when none is running, otherwise stops it. timerRunning is not changed
    * here; the controls follow the new state only when the next update reaches applyRemainingTime.
    * Example: 2 minutes and 30 seconds gives 2*60+30 = 150 seconds for CountdownService.start. A
    * total of 0 starts nothing.
    */
   private void onSetClicked() {
      updateControls( timerRunning );
      if ( !timerRunning ) {
         //We are starting the timer
         int total = minutePicker.getValue() * 60 + secondPicker.getValue();
         if ( total > 0 ) {
            CountdownService.start( getActivity(), total );
         }
      } else {
         CountdownService.stop( getActivity() );
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate( savedInstanceState );
      setStyle( DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog );
   }

   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View rootView = inflater.inflate( R.layout.dialog_sleep_timer, container, false );
      timerReceiver = new SleepTimerReceiver( this );
      // The receiver gets only intents carrying this action, and each one is applied to this
      // dialog.
      getActivity().registerReceiver( timerReceiver, new IntentFilter( "com.sytanor.radio.hotmixradio.receivers.SleepTimerBroadcastReceiver" ) );
      setButton = rootView.findViewById( R.id.sleep_timer_set_button );
      setButton.setOnClickListener( this );
      cancelButton = rootView.findViewById( R.id.sleep_timer_cancel_button );
      cancelButton.setOnClickListener( this );
      minutePicker = rootView.findViewById( R.id.numberpicker_minutes_sleep_timer );
      // Minutes range from 0 to 60 and seconds from 0 to 59, since NumberPicker's minimum defaults
      // to 0.
      minutePicker.setMaxValue( 60 );
      secondPicker = rootView.findViewById( R.id.numberpicker_seconds_sleep_timer );
      secondPicker.setMaxValue( 59 );
      return rootView;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // getActivity() returns null once the fragment is detached, and then unregistering is
      // skipped.
      if ( timerReceiver != null && getActivity() != null )
         getActivity().unregisterReceiver( timerReceiver );
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState( outState );
      outState.putBoolean( "countdown_is_running", timerRunning );
   }

   /**
    * While a countdown runs, the pickers and Set button are disabled so the duration can't be
    * edited. Cancel is never disabled, so it is then the only way to stop the timer.
    */
   private void updateControls(boolean running) {
      minutePicker.setEnabled( !running );
      secondPicker.setEnabled( !running );
      if ( running ) {
         setButton.setEnabled( false );
      } else {
         setButton.setEnabled( true );
      }
   }

   /**
    * -1 marks a stopped countdown. Any other value is seconds left, split into minutes and
    * seconds: 150 gives 2 minutes and 150-120 = 30 seconds.
    */
   private void applyRemainingTime(int timeRemaining) {
      if ( timeRemaining != -1 ) {
         timerRunning = true;
         int minutes = timeRemaining / 60;
         minutePicker.setValue( minutes );
         secondPicker.setValue( timeRemaining - minutes * 60 );
      } else {
         timerRunning = false;
      }
      updateControls( timerRunning );
   }

   /**
    * Static and holding only a WeakReference, so a registered receiver doesn't keep a destroyed
    * dialog reachable.
    */
   static class SleepTimerReceiver extends BroadcastReceiver {

      private final WeakReference<SleepTimerDialog> dialogRef;

      private SleepTimerReceiver(SleepTimerDialog dialog) {
         dialogRef = new WeakReference<>( dialog );
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         //Update last time remaining
         int timeRemaining = intent.getIntExtra( "time_remaining", 0 );
         intent.removeExtra( "time_remaining" );
         // A missing extra reads as 0, which applyRemainingTime treats as a running timer at 0:00.
         // If the dialog has already been collected, the update is dropped.
         SleepTimerDialog dialog = dialogRef.get();
         if ( dialog != null ) {
            dialog.applyRemainingTime( timeRemaining );
         }
      }
   }


}
