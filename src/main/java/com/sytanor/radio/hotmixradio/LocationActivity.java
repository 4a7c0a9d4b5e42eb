/*
 * Lets the user turn location use on or off. Every change of the switch asks for fine-location
 * permission, and the annotated handlers below store the outcome in AppPreferences and keep the
 * switch and the notice text in step. Denied and disabled outcomes force both the preference and
 * the switch to off. The disabled case also offers a dialog that leads to this app's page in
 * system settings.
 */
package com.sytanor.radio.hotmixradio;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.permission.PermissionRequest;
import com.sytanor.radio.hotmixradio.annotation.PermissionGranted;
import com.sytanor.radio.hotmixradio.annotation.PermissionDenied;
import com.sytanor.radio.hotmixradio.annotation.PermissionDisabled;
import com.sytanor.radio.hotmixradio.dialog.DialogButtonListener;
import com.sytanor.radio.hotmixradio.dialog.MessageDialog;

public class LocationActivity extends PlayerActivity {

    SwitchCompat locationSwitch;
    TextView disabledText;
    /**
     * Shared listener. It is detached around programmatic setChecked calls so that only changes
     * made by the user start a permission request.
     */
    CompoundButton.OnCheckedChangeListener checkedListener;

    private void setupCheckedListener() {
            // The permission is requested whether the switch was turned on or off. On a grant,
            // locationAccessGranted saves the switch's current state, which is how turning the
            // switch off ends up storing false.
            checkedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    PermissionRequest pr = PermissionRequest.with(LocationActivity.this);
                    pr.setPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    pr.setRationale(getResources().getString(R.string.permissions_locations_rationale));
                    pr.request();
                }
            };
    }


    @Override
    protected void setupLayout(Bundle savedInstanceState) {
        setContentView(R.layout.acitivity_location);
        locationSwitch = findViewById(R.id.switch_ga);
        disabledText = findViewById(R.id.location_disabled_text);
        setupCheckedListener();
        locationSwitch.setClickable(true);
        // The saved state is applied before the listener is attached, so restoring it starts no
        // permission request.
        locationSwitch.setChecked(AppPreferences.getLocation());
        locationSwitch.setOnCheckedChangeListener(checkedListener);
    }

    @PermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    public void locationAccessDenied() {
        AppPreferences.setLocation(false);
        // Detaching the listener keeps setChecked(false) from firing onCheckedChanged and starting
        // another request. It is reattached right after.
        locationSwitch.setOnCheckedChangeListener(null);
        locationSwitch.setChecked(false);
        locationSwitch.setOnCheckedChangeListener(checkedListener);
        disabledText.setVisibility(View.VISIBLE);
    }

    @PermissionDisabled(Manifest.permission.ACCESS_FINE_LOCATION)
    public void locationAccessDisabled() {
        AppPreferences.setLocation(false);
        locationSwitch.setOnCheckedChangeListener(null);
        locationSwitch.setChecked(false);
        locationSwitch.setOnCheckedChangeListener(checkedListener);
        disabledText.setVisibility(View.VISIBLE);
        MessageDialog.openDialog(getSupportFragmentManager(), -1, R.string.location_permission_disabled,
                R.string.go_to_settings_button, R.string.cancel, new DialogButtonListener() {
                    @Override
                    public void onPositiveClicked() {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI carrying this app's package name opens its details page
                        // in system settings, where the permission can be changed.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegativeClicked() {

                    }
                }, true, "disabled_permission");
    }

    @PermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    public void locationAccessGranted() {
        // Stores the switch state rather than true, because the request also runs when the user
        // turns the switch off.
        AppPreferences.setLocation(locationSwitch.isChecked());
        disabledText.setVisibility(View.GONE);
    }
}
