/*
 * Checks what LocationActivity does when its location switch is turned on. If ACCESS_FINE_LOCATION
 * is already granted, the switch takes effect at once and no system request is made. If the
 * rationale flag is set, a "permission_rationale" dialog must be confirmed before the system is
 * asked.
 */
package com.sytanor.radio.hotmixradio.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import com.sytanor.radio.hotmixradio.LocationActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.media.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void aHeldPermissionIsAnsweredAtOnceWithoutAsking() {
        // The permission is granted on the application before the activity is built, so the
        // activity sees it as held from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Starts from a stored false, so the true asserted below can only come from the switch.
        AppPreferences.setLocation(false);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();

        ((CompoundButton) activity.findViewById(R.id.switch_ga)).setChecked(true);

        // Null means no runtime permission request was issued at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(AppPreferences.getLocation());
        assertEquals(View.GONE, activity.findViewById(R.id.location_disabled_text).getVisibility());
    }

    @Test
    public void theRationaleIsShownBeforeTheSystemIsAsked() {
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // No permission is granted in this test, so toggling the switch must go through the
        // request path, and this flag sends it to the rationale first.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);

        ((CompoundButton) activity.findViewById(R.id.switch_ga)).toggle();
        // Runs the queued main-thread work so the dialog fragment is attached before it is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The system must not be asked until the dialog is answered.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        DialogFragment rationale = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("permission_rationale");
        ((AlertDialog) rationale.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request follows the button click through the main looper, so the looper is run
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // The first requested permission must be the fine location one.
        assertEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
