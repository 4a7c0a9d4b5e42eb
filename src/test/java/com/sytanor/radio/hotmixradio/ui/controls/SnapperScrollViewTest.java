/*
 * Robolectric tests of SnapperScrollView's touch handling when the view is built in code and
 * placed at an offset inside its parent. Both tests build the same strip with showStrip and send
 * events through touch, which dispatches them straight to the strip, so every x is in the strip's
 * own coordinates.
 */
package com.sytanor.radio.hotmixradio.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sytanor.radio.hotmixradio.RadioTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class SnapperScrollViewTest extends RadioTestCase {

    @Test
    public void viewBuiltInCodeAtAnOffsetMapsATapToTheItemUnderIt() {
        SnapperScrollView strip = showStrip();
        List<Integer> clicked = new ArrayList<>();
        strip.setOnItemClickListener(clicked::add);

        // The middle of item 1 is 300 px into the strip, which itself starts 200 px into its parent
        touch(strip, MotionEvent.ACTION_DOWN, 300);
        touch(strip, MotionEvent.ACTION_UP, 300);
        // Items span 0-200, 200-400 and so on, so x = 300 gives item 1; counting the strip's 200
        // px margin a second time would give 500 and item 2.
        assertEquals(List.of(1), clicked);
    }

    @Test
    public void dragCancelledByTheParentSnapsAndTheNextDragStartsAScroll() throws Exception {
        SnapperScrollView strip = showStrip();
        List<Integer> selected = new ArrayList<>();
        int[] starts = {0};
        strip.setOnItemSelectedListener(selected::add);
        strip.setOnScrollListener(() -> starts[0]++);

        touch(strip, MotionEvent.ACTION_DOWN, 300);
        touch(strip, MotionEvent.ACTION_MOVE, 250);
        touch(strip, MotionEvent.ACTION_CANCEL, 250);
        // The cancel is expected to snap the strip and report an item; waiting for that report
        // keeps the second drag from overlapping the snap.
        waitUntil(() -> !selected.isEmpty());
        touch(strip, MotionEvent.ACTION_DOWN, 300);
        touch(strip, MotionEvent.ACTION_MOVE, 250);
        // Two starts means the cancel ended the first drag, so the second move began a new scroll
        // instead of continuing the old one.
        assertEquals(2, starts[0]);
    }

    /**
     * A strip built in code, 400 px wide and 200 px from its parent's left, with five 200 px items
     */
    private static SnapperScrollView showStrip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnapperScrollView strip = new SnapperScrollView(activity);
        LinearLayout items = new LinearLayout(activity);
        for (int i = 0; i < 5; i++) {
            items.addView(new View(activity), new LinearLayout.LayoutParams(200, 100));
        }
        strip.addView(items);
        FrameLayout parent = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(400, 100);
        params.leftMargin = 200;
        parent.addView(strip, params);
        activity.setContentView(parent);
        // Running the main looper's queued work lets layout finish, so the items sit at their 200
        // px positions before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        return strip;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }
}
