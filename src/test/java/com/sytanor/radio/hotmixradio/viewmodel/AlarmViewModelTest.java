/*
 * Checks that an AlarmViewModel built on the app from startApp reports no timer set once stopTimer
 * follows startTimer(2).
 */
package com.sytanor.radio.hotmixradio.viewmodel;

import static org.junit.Assert.assertFalse;

import com.sytanor.radio.hotmixradio.RadioTestCase;

import org.junit.Test;

public class AlarmViewModelTest extends RadioTestCase {

    @Test
    public void aStoppedAlarmIsNoLongerRunning() throws Exception {
        AlarmViewModel alarm = new AlarmViewModel(startApp());
        alarm.startTimer(2);
        alarm.stopTimer();
        assertFalse(alarm.isTimerSet());
    }
}
