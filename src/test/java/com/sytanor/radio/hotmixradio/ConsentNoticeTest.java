/*
 * Checks the consent notice across three HomeActivity instances. The first shows exactly one
 * notice, even after recreate. A "disagree" tap stores the answer, and a fresh activity then shows
 * no notice. The stored answer also shapes the query of the stream URL that StreamManager builds.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.StreamManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.didomi.sdk.ConsentNoticeFragment;

public class ConsentNoticeTest extends RadioTestCase {

    @Test
    public void noticeShowsOnceUntilAChoiceIsStored() throws Exception {
        startApp();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Recreating the activity must not add a second notice fragment next to the restored one,
        // which is why exactly one is expected below.
        controller.recreate();
        List<Fragment> notices = notices(controller.get());
        assertEquals(1, notices.size());

        notices.get(0).requireView().findViewWithTag("disagree").performClick();
        // The notice goes away asynchronously, so the test waits for the fragment list to empty
        // before reading the preferences.
        waitUntil(() -> notices(controller.get()).isEmpty());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("didomi_token", null));
        // The base URL and the array serve only as input to buildStreamUrl; just the gdpr
        // parameters of the query are read back.
        Uri streamUrl = Uri.parse(StreamManager.buildStreamUrl("http://127.0.0.1/hits", new double[2]));
        // consent still applies after the answer, and the answer goes with it
        assertEquals("1", streamUrl.getQueryParameter("gdpr"));
        assertNotNull(AppPreferences.getIabTcString());
        assertEquals(AppPreferences.getIabTcString(), streamUrl.getQueryParameter("gdpr_consent"));

        // A new activity reads the stored choice and therefore shows no notice.
        assertEquals(0, notices(Robolectric.buildActivity(HomeActivity.class).setup().get()).size());
    }

    private static List<Fragment> notices(HomeActivity home) {
        List<Fragment> notices = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConsentNoticeFragment) {
                notices.add(fragment);
            }
        }
        return notices;
    }
}
