/*
 * Opens the analytics screen from the button on Home's Settings drawer row and checks, through the
 * tracker's recorded hits, that events go out only while tracking is on. The switch starts
 * checked; clicking it stores tracking off and changes its caption. After that, a further event
 * adds no hit. Finally the link on the screen must start an activity whose data is the ga_url
 * string.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.analytics.Tracker;
import com.sytanor.radio.hotmixradio.media.Analytics;
import com.sytanor.radio.hotmixradio.media.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoogleAnalyticsActivityTest extends RadioTestCase {

    @Test
    public void switchStoresTrackingAndOnlyTrackedEventsAreSent() throws Exception {
        HomeActivity home = startApp();
        clickDrawerRow(home, 7);
        home.findViewById(R.id.button_ga_tracking).performClick();
        GoogleAnalyticsActivity ga = Robolectric.buildActivity(GoogleAnalyticsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        SwitchCompat tracking = ga.findViewById(R.id.switch_ga);
        Tracker tracker = Analytics.getTracker();

        // Hits sent during start-up are counted first, so the Facebook event is looked up at index
        // sent rather than at 0.
        int sent = tracker.getSentHits().size();
        assertTrue(tracking.isChecked());
        assertEquals(ga.getString(R.string.switch_ga_caption_off), tracking.getText().toString());
        Analytics.sendEvent("Social", "Open", "Facebook");
        // "&el" is the event label parameter of an analytics hit, so this reads back the third
        // argument of sendEvent.
        assertEquals("Facebook", tracker.getSentHits().get(sent).get("&el"));

        tracking.performClick();
        assertFalse(AppPreferences.isGaTracking());
        assertEquals(ga.getString(R.string.switch_ga_caption_on), tracking.getText().toString());
        Analytics.sendEvent("Social", "Open", "Twitter");
        // Only the Facebook hit was added since the baseline; the Twitter event sent with tracking
        // off left the count at sent + 1.
        assertEquals(sent + 1, tracker.getSentHits().size());

        ga.findViewById(R.id.ga_link).performClick();
        assertEquals(ga.getString(R.string.ga_url), shadowOf(ga).getNextStartedActivity().getDataString());
    }
}
