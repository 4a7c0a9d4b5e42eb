/*
 * Shows a switch for the location preference. Every toggle, on or off, requests fine location
 * permission through PermissionRequest, and the outcome arrives in one of the three annotated
 * methods. When permission is granted, the switch's current state is stored and the notice is
 * hidden. When it is denied or disabled, false is stored, the switch is unchecked and the notice
 * is shown; the disabled case also offers a dialog that opens the app's system settings page.
 */
package com.sytanor.radio.hotmixradio.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.annotation.PermissionGranted;
import com.sytanor.radio.hotmixradio.annotation.PermissionDenied;
import com.sytanor.radio.hotmixradio.annotation.PermissionDisabled;
import com.sytanor.radio.hotmixradio.dialog.DialogButtonListener;
import com.sytanor.radio.hotmixradio.dialog.MessageDialog;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.permission.PermissionRequest;

public class LocationFragment extends BaseFragment {

    SwitchCompat locationSwitch;
    TextView disabledText;
    /**
     * The listener is kept in a field so the denial handlers can reattach the same listener after
     * resetting the switch.
     */
    CompoundButton.OnCheckedChangeListener permissionListener;

    public static Fragment newInstance() {
        return new LocationFragment();
    }

    /**
     * Must run before the listener is attached in onCreateView; until then the field is null.
     */
    private void createPermissionListener() {
        permissionListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A new request is built on every toggle, so switching off also passes through the
                // permission flow before the preference is saved.
                PermissionRequest request = PermissionRequest.with(LocationFragment.this);
                request.addPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                request.setRationale(getResources().getString(R.string.permissions_locations_rationale));
                request.request();
            }
        };
    }

    @PermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    public void locationAccessDenied() {
        AppPreferences.setLocation(false);
        // The listener is detached before setChecked(false) so the reset does not start a new
        // permission request, then reattached for later user toggles.
        locationSwitch.setOnCheckedChangeListener(null);
        locationSwitch.setChecked(false);
        locationSwitch.setOnCheckedChangeListener(permissionListener);
        disabledText.setVisibility(View.VISIBLE);
    }

    @PermissionDisabled(Manifest.permission.ACCESS_FINE_LOCATION)
    public void locationAccessDisabled() {
        AppPreferences.setLocation(false);
        // Same reset as the denied case, with the listener detached so the programmatic uncheck is
        // not treated as a user toggle.
        locationSwitch.setOnCheckedChangeListener(null);
        locationSwitch.setChecked(false);
        locationSwitch.setOnCheckedChangeListener(permissionListener);
        disabledText.setVisibility(View.VISIBLE);
        // The positive button opens this app's details page in system settings; the negative
        // button takes no action beyond closing.
        MessageDialog.openDialog(getActivity().getSupportFragmentManager(), -1, R.string.location_permission_disabled,
                R.string.go_to_settings_button, R.string.cancel,
                new DialogButtonListener() {
                    public void onPositiveClicked() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI tells the settings screen which app's details to show.
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivity(intent);
                    }
                    public void onNegativeClicked() {

                    }
                },
                true, "disabled_permission");
    }

    @PermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    public void locationAccessGranted() {
        // The switch's state is saved rather than true, so turning the switch off while permission
        // is granted stores false.
        AppPreferences.setLocation(locationSwitch.isChecked());
        disabledText.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.acitivity_location, container, false);
        root.findViewById(R.id.toolbar_base).setVisibility(View.GONE);
        locationSwitch = root.findViewById(R.id.switch_ga);
        disabledText = root.findViewById(R.id.location_disabled_text);
        createPermissionListener();
        locationSwitch.setClickable(true);
        // The switch is checked before its listener is attached, so restoring the saved state does
        // not trigger a permission request.
        locationSwitch.setChecked(AppPreferences.getLocation());
        locationSwitch.setOnCheckedChangeListener(permissionListener);
        return root;
    }

}
