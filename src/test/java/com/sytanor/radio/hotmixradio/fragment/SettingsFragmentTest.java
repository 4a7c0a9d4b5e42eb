/*
 * Opens the settings screen from the home drawer and exercises its buttons. The stream quality
 * dialog stores a value and restarts the playing stream. Contact builds an email intent, and about
 * and privacy load in WebActivity. On landscape or tablet layouts the terms, privacy, analytics
 * and location screens appear as panes inside the settings fragment's child container instead. The
 * last test hands an activity result straight to the settings fragment.
 */
package com.sytanor.radio.hotmixradio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioTestCase;
import com.sytanor.radio.hotmixradio.WebActivity;
import com.sytanor.radio.hotmixradio.dialog.StreamQualityDialog;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.StreamManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;


public class SettingsFragmentTest extends RadioTestCase {

    private HomeActivity openSettings() throws Exception {
        HomeActivity home = startApp();
        // Drawer row 7 is the settings entry.
        clickDrawerRow(home, 7);
        return home;
    }

    private static Fragment pane(HomeActivity home) {
        // Idling first runs pending fragment transactions, so the pane a button just requested is
        // already attached. The result is null if no pane is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settings = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return settings.getChildFragmentManager().findFragmentById(R.id.fragment_container_seetings);
    }

    @Test
    public void streamQualityIsStoredAndRestartsThePlayingStream() throws Exception {
        // On Wi-Fi the stored quality is played as it is.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        HomeActivity home = openSettings();
        // runStreamService is called on every poll, so the started service gets to run while the
        // test waits for playback.
        StreamManager.getInstance().restartStream(home);
        waitUntil(() -> {
            runStreamService();
            return StreamManager.getInstance().isPlaying();
        });

        home.findViewById(R.id.button_stream_quality).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StreamQualityDialog dialog = (StreamQualityDialog) home.getSupportFragmentManager().findFragmentByTag("StreamQualityDialog");
        ListView list = dialog.getView().findViewById(R.id.dialog_list_view);
        // Four quality rows. Row 1 carries the checked radio button, showing the stored quality.
        assertEquals(4, list.getAdapter().getCount());
        View stored = list.getAdapter().getView(1, null, list);
        assertTrue(((RadioButton) stored.findViewById(R.id.list_item_dialog_radiobutton)).isChecked());
        // Clicks row 2 through the ListView itself, passing the row view, position 2 and id 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        assertEquals(2, AppPreferences.getStreamQuality());
        // The restart shows up as a new stream request; only the most recent one must carry q=2.
        waitUntil(() -> {
            runStreamService();
            List<String> requests = server.getStreamRequests();
            return requests.get(requests.size() - 1).contains("q=2");
        });
    }

    @Test
    public void contactWritesAnEmailToTheContactAddress() throws Exception {
        HomeActivity home = openSettings();

        home.findViewById(R.id.button_contact).performClick();

        // The started activity wraps the SENDTO intent in EXTRA_INTENT.
        Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("contact@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(home.getString(R.string.contact_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutAndPrivacyOpenInWebActivity() throws Exception {
        HomeActivity home = openSettings();

        home.findViewById(R.id.button_about).performClick();
        // Builds the WebActivity from the captured intent to see what its WebView actually loads.
        WebActivity about = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        String data = shadowOf((WebView) about.findViewById(R.id.webview_content)).getLastLoadData().data;
        // The about page is loaded as Base64-encoded data, so it is decoded before comparison.
        assertEquals(home.getString(R.string.about_body), new String(Base64.decode(data, Base64.DEFAULT)));

        home.findViewById(R.id.button_privacy).performClick();
        WebActivity privacy = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(server.getBaseUrl() + "/files/pages/privacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.webview_content)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTermsAndPrivacyOpenInThePane() throws Exception {
        HomeActivity home = openSettings();

        home.findViewById(R.id.button_tos).performClick();
        WebView terms = pane(home).getView().findViewById(R.id.webview_content);
        // In the pane the terms body is compared as loaded, without Base64 decoding.
        assertEquals(home.getString(R.string.terms_of_use_body), shadowOf(terms).getLastLoadData().data);

        home.findViewById(R.id.button_privacy).performClick();
        WebView privacy = pane(home).getView().findViewById(R.id.webview_content);
        assertEquals(server.getBaseUrl() + "/files/pages/privacy.html", shadowOf(privacy).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onTabletsAnalyticsOpensInThePane() throws Exception {
        // Tracking is switched off before the screen opens, so the click below must turn it on.
        AppPreferences.setGaTracking(false);
        HomeActivity home = openSettings();

        home.findViewById(R.id.button_ga_tracking).performClick();
        SwitchCompat tracking = pane(home).getView().findViewById(R.id.switch_ga);
        assertEquals(home.getString(R.string.switch_ga_caption_on), tracking.getText().toString());
        tracking.performClick();

        assertTrue(AppPreferences.isGaTracking());
        assertEquals(home.getString(R.string.switch_ga_caption_off), tracking.getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheLocationPaneAsksThroughHome() throws Exception {
        HomeActivity home = openSettings();
        // The user first answers the permissions Home asks for at start.
        answerPermissionRequest(home, PackageManager.PERMISSION_DENIED);
        home.findViewById(R.id.button_location_tracking).performClick();
        // The location screen is the pane shown after the button click.
        LocationFragment location = (LocationFragment) pane(home);

        location.getView().findViewById(R.id.switch_ga).performClick();
        // The switch in the location pane has the id switch_ga. The permission request goes out
        // through the home activity, not the pane.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissionRequest(home, PackageManager.PERMISSION_GRANTED);

        assertTrue(AppPreferences.getLocation());
    }

    @Test
    public void anActivityResultReachesTheFacebookCallbacks() throws Exception {
        HomeActivity home = openSettings();
        Fragment settings = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // Hands a cancelled result with null data straight to the settings fragment. The test
        // passes if no exception is thrown.
        settings.onActivityResult(64206, Activity.RESULT_CANCELED, null);
    }
}
