/*
 * Walks the four-step intro opened from the Settings screen. Each tap on the intro button moves
 * one step forward, back moves one step back, and a tap on the last step finishes the activity.
 * shownStep reads which step's content is visible. next taps and then runs the main looper past
 * the cross-fade, so the visibilities have settled before they are read.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class IntroActivityTest extends RadioTestCase {

    /**
     * Returns the index, 0 to 3, of the only visible step content, or -1 if none is visible. Two
     * visible contents at once fail the test instead of returning the later one.
     */
    private static int shownStep(IntroActivity intro) {
        int[] steps = {R.id.fragment_intro_step1_content, R.id.fragment_intro_step2_content,
                R.id.fragment_intro_step3_content, R.id.fragment_intro_step4_content};
        int shown = -1;
        for (int i = 0; i < steps.length; i++) {
            if (intro.findViewById(steps[i]).getVisibility() == View.VISIBLE) {
                assertEquals("one step at a time", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    private static void next(IntroActivity intro) {
        intro.findViewById(R.id.intro_button).performClick();
        // The cross-fade takes 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void nextGoesThroughTheFourStepsAndBackGoesOneBack() throws Exception {
        HomeActivity home = startApp();
        clickDrawerRow(home, 7);
        home.findViewById(R.id.button_intro).performClick();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(0, shownStep(intro));

        next(intro);
        assertEquals(1, shownStep(intro));
        intro.onBackPressed();
        // Going back fades as well, so the same 600 ms of looper time is run before the step is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, shownStep(intro));

        next(intro);
        next(intro);
        next(intro);
        // From step 0, three taps reach index 3, the last of the four; the fourth tap below must
        // finish the activity instead of moving on.
        assertEquals(3, shownStep(intro));
        assertFalse(intro.isFinishing());
        next(intro);
        assertTrue(intro.isFinishing());
    }
}
