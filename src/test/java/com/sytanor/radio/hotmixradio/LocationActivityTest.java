/*
 * Checks the location switch on the location screen against the runtime permission flow.
 * openLocation stores location off and opens the screen through Home's Settings row;
 * answerPermissionRequest then plays the user's answer. A grant stores location on and hides the
 * disabled notice. A denial while the rationale flag is true unchecks the switch and shows the
 * notice, with no settings dialog. The next attempt shows the rationale dialog first; a denial
 * with the flag cleared then brings a dialog whose positive button opens this package's app
 * details settings. Dialogs are found by fragment tag after the main looper has run.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.sytanor.radio.hotmixradio.media.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocationActivityTest extends RadioTestCase {

    private LocationActivity openLocation() throws Exception {
        // Location is stored off before the screen is built, so the first click on the switch is a
        // turn-on that requests ACCESS_FINE_LOCATION.
        AppPreferences.setLocation(false);
        HomeActivity home = startApp();
        clickDrawerRow(home, 7);
        home.findViewById(R.id.button_location_tracking).performClick();
        return Robolectric.buildActivity(LocationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static DialogFragment dialog(LocationActivity location, String tag) {
        // Showing a DialogFragment commits a transaction that runs on the main looper, so the
        // looper is idled before the tag lookup; otherwise a dialog just asked for would not be
        // found yet.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) location.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void clickPositive(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so whatever the click posts, such as the permission request or the settings start,
        // has happened before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedStoresLocationOn() throws Exception {
        LocationActivity location = openLocation();
        // The location screen's switch uses the switch_ga id.
        SwitchCompat locationSwitch = location.findViewById(R.id.switch_ga);

        locationSwitch.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(location).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissionRequest(location, PackageManager.PERMISSION_GRANTED);

        assertTrue(AppPreferences.getLocation());
        assertEquals(View.GONE, location.findViewById(R.id.location_disabled_text).getVisibility());
    }

    @Test
    public void deniedTurnsItOffAndDeniedForGoodOffersTheAppSettings() throws Exception {
        LocationActivity location = openLocation();
        SwitchCompat locationSwitch = location.findViewById(R.id.switch_ga);
        PackageManager packageManager = location.getPackageManager();

        locationSwitch.performClick();
        // The flag must be set before the answer is delivered, because the denial is handled when
        // the result arrives; with it true, no disabled_permission dialog appears.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        answerPermissionRequest(location, PackageManager.PERMISSION_DENIED);
        assertFalse(locationSwitch.isChecked());
        assertFalse(AppPreferences.getLocation());
        assertEquals(View.VISIBLE, location.findViewById(R.id.location_disabled_text).getVisibility());
        assertNull(dialog(location, "disabled_permission"));

        // Asked again, the rationale comes first; then the user denies for good.
        locationSwitch.performClick();
        clickPositive(dialog(location, "permission_rationale"));
        // Cleared before the second denial: with rationale false after a denial, the screen shows
        // the disabled_permission dialog asserted next.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        answerPermissionRequest(location, PackageManager.PERMISSION_DENIED);
        assertFalse(locationSwitch.isChecked());
        clickPositive(dialog(location, "disabled_permission"));
        Intent settings = shadowOf(location).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // "package:" plus the package name is the URI form used with
        // ACTION_APPLICATION_DETAILS_SETTINGS.
        assertEquals("package:" + location.getPackageName(), settings.getDataString());
    }
}
