/*
 * Runs the app from its launcher screen under Robolectric against the local RadioServer held in
 * the inherited `server` field. It covers what the splash does when the config fetch fails,
 * mandatory and optional update prompts, the home slider and station grid, and the first-run
 * permission request. Each test starts from `startApp()` or builds `SplashScreen` itself, then
 * polls with `waitUntil` for work the app finishes asynchronously. `server` may be stopped or
 * reconfigured before the splash is built, because the splash fetches its config while it starts.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sytanor.radio.hotmixradio.billing.SubscriptionManager;
import com.sytanor.radio.hotmixradio.fragment.PlayerFragment;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.StreamManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import radioserver.RadioServer;

import java.util.Arrays;

public class StartTest extends RadioTestCase {

    @Test
    public void launcherOpensHomeWithSliderAndStations() throws Exception {
        final HomeActivity home = startApp();

        assertNotNull(AppPreferences.getLocalConfig());
        assertFalse(SubscriptionManager.getInstance().isSubscribed());
        final ViewPager slider = home.findViewById(R.id.viewpager_ad);
        // The slider gets its adapter only once the slide data has arrived, so reading
        // `getAdapter()` before this wait could return null.
        waitUntil(() -> slider.getAdapter() != null);
        // These counts are tied to the slides and stations the test server returns; change its
        // data and both numbers must change with it.
        assertEquals(3, slider.getAdapter().getCount());
        GridView grid = home.findViewById(R.id.gridview_stations_home);
        assertEquals(7, grid.getAdapter().getCount());
    }

    @Test
    public void unreachableConfigServerShowsTheConnectionError() throws Exception {
        // The server is stopped before the splash is built, so the very first config fetch fails.
        server.stop();
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        waitUntil(() -> splash.findViewById(R.id.textview_connection_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.progressbar_splash).getVisibility());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The check passes when no activity was started or when the started one is not home, so a
        // reopened splash does not fail it.
        assertFalse(next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName()));
    }

    @Test
    public void startAgainAfterAStartWithoutNetworkShowsTheStations() throws Exception {
        server.stop();
        final SplashScreen offline = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> offline.findViewById(R.id.textview_connection_error).getVisibility() == View.VISIBLE);
        // Without a stored config the instance created after the failed fetch reopens the splash
        final Intent[] reopened = new Intent[1];
        // `getNextStartedActivity()` removes the intent it returns, so the polled value is kept in
        // the array cell; a lambda can only capture effectively final locals, hence the
        // one-element array.
        waitUntil(() -> (reopened[0] = shadowOf(offline).getNextStartedActivity()) != null);
        assertEquals(SplashScreen.class.getName(), reopened[0].getComponent().getClassName());
        // Port 0 lets the new server pick a free port, so its config URL differs from the old one
        // and the property is reset before the app starts again.
        server = RadioServer.start(0);
        System.setProperty("radio.config.url", server.getConfigUrl());

        HomeActivity home = startApp();

        GridView grid = home.findViewById(R.id.gridview_stations_home);
        assertEquals(7, grid.getAdapter().getCount());
    }

    @Test
    public void mandatoryUpdateAsksAndLaterClosesTheApp() throws Exception {
        // With these versions the splash shows the mandatory dialog; swapping them, as the next
        // test does, gives the optional one on home instead.
        server.setUpdateVersions(0, 99);
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        waitUntil(() -> dialog(splash, "mandatory_dialog") != null);
        // The negative button is the choice that must finish the splash, which the next wait
        // checks.
        dialog(splash, "mandatory_dialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(splash::isFinishing);
    }

    @Test
    public void optionalUpdateIsOfferedOnHome() throws Exception {
        server.setUpdateVersions(99, 0);
        AppPreferences.resetTutorial();
        final HomeActivity home = startApp();

        waitUntil(() -> dialog(home, "optional_dialog") != null);
    }

    @Test
    public void slidesOpenThePlayerOnTheirStationOrTheirPage() throws Exception {
        final HomeActivity home = startApp();
        final ViewPager slider = home.findViewById(R.id.viewpager_ad);
        // Slide views carry their position as a boxed Integer tag, and `findViewWithTag` compares
        // with `equals`, so waiting for tag 1 means at least the first two pages exist.
        waitUntil(() -> slider.findViewWithTag(1) != null);

        slider.findViewWithTag(1).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("webview_url").endsWith("/pages/concert.html"));

        // Slide 0 points at a station rather than a page: it must bring up `PlayerFragment` under
        // the activity's current fragment tag and switch the stream to station 1.
        slider.findViewWithTag(0).performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(home.getFragmentTag()) instanceof PlayerFragment);
        waitUntil(() -> StreamManager.getInstance().getCurrentStation() == 1);
    }

    @Test
    public void firstHomeStartAsksForLocationAndStorage() throws Exception {
        HomeActivity home = startApp();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The order of the two permissions matters, because the results passed back below are
        // matched to them by index.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));

        // The cache flag is cleared first, so finding it true afterwards shows that the storage
        // grant turned it on.
        AppPreferences.setCacheImagesOnDisc(false);
        // The results line up with `requestedPermissions`: location denied and storage granted, so
        // only the cache preference changes.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(AppPreferences.getLocation());
        assertTrue(AppPreferences.isCacheImagesOnDisc());
    }

    /**
     * Returns null until a dialog fragment with that tag exists, so it can serve as a `waitUntil`
     * condition; it assumes the fragment's dialog is an `AlertDialog`.
     */
    private static AlertDialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null ? (AlertDialog) fragment.getDialog() : null;
    }
}
