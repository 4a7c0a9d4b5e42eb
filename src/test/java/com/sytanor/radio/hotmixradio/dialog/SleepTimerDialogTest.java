/*
 * Tests the sleep timer dialog opened from the drawer. Robolectric records started services
 * without running them, so the test builds `StreamService` and `CountdownService` from the intents
 * the app started, delivers each command itself with a growing start id, and advances main-looper
 * time with `idleFor`. The first round lets a three-second countdown reach zero and stop the
 * stream; the second cancels a countdown and checks that no service is started afterwards.
 */
package com.sytanor.radio.hotmixradio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;

import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioTestCase;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.services.CountdownService;
import com.sytanor.radio.hotmixradio.services.StreamService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

public class SleepTimerDialogTest extends RadioTestCase {

    @Test
    public void countdownLocksThePickersAndStopsTheStreamAtZeroUnlessCancelled() throws Exception {
        HomeActivity home = startApp();
        StreamManager.getInstance().setStation(home, 1);
        ServiceController<StreamService> stream = Robolectric.buildService(StreamService.class,
                waitForStartedService(StreamService.class)).create().startCommand(0, 1);
        waitUntil(() -> StreamManager.getInstance().isPlaying());

        View dialog = openSleepTimer(home, 3);
        NumberPicker seconds = dialog.findViewById(R.id.numberpicker_seconds_sleep_timer);
        ServiceController<CountdownService> countdown = Robolectric.buildService(CountdownService.class,
                waitForStartedService(CountdownService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1, seconds.getValue());
        // While counting, both the seconds picker and the set button are locked.
        assertFalse(seconds.isEnabled());
        assertFalse(dialog.findViewById(R.id.sleep_timer_set_button).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once the countdown has passed zero it has started `StreamService` again; that intent is
        // delivered as the second command, and it must stop the stream.
        stream.withIntent(waitForStartedService(StreamService.class)).startCommand(0, 2);
        waitUntil(() -> StreamManager.getInstance().getStreamState() == StreamService.STATE_STOPPED);
        // When the countdown ends the pickers are unlocked again.
        assertTrue(seconds.isEnabled());
        // The finished countdown service is destroyed so the second round can build a new one.
        countdown.destroy();

        dialog = openSleepTimer(home, 3);
        countdown = Robolectric.buildService(CountdownService.class,
                waitForStartedService(CountdownService.class)).create().startCommand(0, 1);
        // Cancelling starts `CountdownService` with another intent, delivered next as start id 2.
        dialog.findViewById(R.id.sleep_timer_cancel_button).performClick();
        countdown.withIntent(waitForStartedService(CountdownService.class)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds exceed the three-second countdown, so if the cancel had not held, a stop
        // request to the stream would be queued by now.
        assertNull(shadowOf(home.getApplication()).getNextStartedService());
    }

    /**
     * Opens the sleep timer from the drawer and sets it for the given seconds.
     */
    private static View openSleepTimer(HomeActivity home, int seconds) throws Exception {
        ((ExpandableListView) home.findViewById(R.id.expandablelistview_drawer)).performItemClick(null, 4, 4);
        // The drawer opens the dialog asynchronously, so its view is only read once the fragment
        // exists.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("SleepTimerDialog") != null);
        View dialog = home.getSupportFragmentManager().findFragmentByTag("SleepTimerDialog").getView();
        ((NumberPicker) dialog.findViewById(R.id.numberpicker_minutes_sleep_timer)).setValue(0);
        ((NumberPicker) dialog.findViewById(R.id.numberpicker_seconds_sleep_timer)).setValue(seconds);
        dialog.findViewById(R.id.sleep_timer_set_button).performClick();
        return dialog;
    }
}
