/*
 * Checks `WebActivity` as the drawer and the home screen open it. It covers a podcast page that
 * stops the stream and resumes it once the page is destroyed, the `WebView` pausing and resuming
 * with the activity, and social rows that open either a page or an installed app. Robolectric only
 * records the intents an activity starts, so the test builds `WebActivity` from the recorded
 * intent through an `ActivityController` and drives its lifecycle by hand.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.sytanor.radio.hotmixradio.media.StreamManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends RadioTestCase {

    @Test
    public void podcastPageStopsTheStreamAndResumesItOnLeaving() throws Exception {
        HomeActivity home = startApp();
        StreamManager.getInstance().restartStream(home);
        // Every poll runs the pending stream service work before reading the state, so the wait
        // can see the changes that work makes.
        waitUntil(() -> {
            runStreamService();
            return StreamManager.getInstance().isPlaying();
        });

        // Row 3 starts the podcast page; its intent is only recorded, and the page exists once it
        // has been built from that intent.
        clickDrawerRow(home, 3);
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        WebActivity podcast = controller.get();
        assertEquals("Podcasts", podcast.getSupportActionBar().getTitle());
        assertEquals(server.getBaseUrl() + "/files/pages/podcast.html",
                shadowOf((WebView) podcast.findViewById(R.id.webview_content)).getLastLoadedUrl());
        waitUntil(() -> {
            runStreamService();
            // While the page is open the stream has to reach state 0.
            return StreamManager.getInstance().getStreamState() == 0;
        });

        // Tearing down the page must bring the stream back, so the test waits for playback again.
        controller.pause().stop().destroy();
        waitUntil(() -> {
            runStreamService();
            return StreamManager.getInstance().isPlaying();
        });
    }

    @Test
    public void thePageIsResumedWhenTheUserComesBack() throws Exception {
        startApp();
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("webview_url", server.getBaseUrl() + "/files/pages/concert.html");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, page).setup();
        ShadowWebView web = shadowOf((WebView) controller.get().findViewById(R.id.webview_content));

        // Stopping the activity has to pause the `WebView` and restarting it has to resume it; the
        // shadow records both calls.
        controller.pause().stop();
        assertTrue(web.wasOnPauseCalled());
        controller.restart().resume();
        assertTrue(web.wasOnResumeCalled());
    }

    @Test
    public void socialEntriesOpenTheirPageOrTheInstalledApp() throws Exception {
        HomeActivity home = startApp();
        clickDrawerRow(home, 6);

        clickDrawerRow(home, 7);
        Intent facebook = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/files/pages/facebook.html", facebook.getStringExtra("webview_url"));
        assertEquals("Facebook", facebook.getStringExtra("webview_title"));

        // Once the package is registered with the shadow package manager, row 8 gives a
        // `ACTION_VIEW` intent for the app rather than a `WebActivity` page, which row 7 still
        // opens.
        PackageInfo twitterApp = new PackageInfo();
        twitterApp.packageName = "com.twitter.android";
        shadowOf(home.getPackageManager()).installPackage(twitterApp);
        clickDrawerRow(home, 8);
        Intent twitter = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("twitter://user?screen_name=radiostandin", twitter.getDataString());
    }
}
