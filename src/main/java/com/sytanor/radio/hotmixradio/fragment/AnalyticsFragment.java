/*
 * Explains analytics tracking, opens a URL taken from resources when the link text is tapped, and
 * lets the user toggle tracking with a switch. The switch starts from the stored preference, and
 * each toggle writes the new state back before updating the caption, so the preference and the
 * switch stay in step. While tracking is on, the caption shows the "off" string, and while it is
 * off, the "on" string.
 */
package com.sytanor.radio.hotmixradio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.media.AppPreferences;

public class AnalyticsFragment extends BaseFragment {

    private SwitchCompat analyticsSwitch;

    public static Fragment newInstance() {
        return new AnalyticsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_ga, container, false);
        root.findViewById(R.id.toolbar_base).setVisibility(View.GONE);
        TextView mainText = root.findViewById(R.id.ga_main_text);
        // The resource strings hold HTML markup, which is rendered into styled text here.
        mainText.setText(Html.fromHtml(getString(R.string.ga_main_text)));
        TextView linkText = root.findViewById(R.id.ga_link);
        linkText.setText(Html.fromHtml(getString(R.string.ga_link)));
        linkText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String url = getString(R.string.ga_url);
                // ACTION_VIEW with the parsed URL hands the link to whichever installed app
                // handles that kind of URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        analyticsSwitch = root.findViewById(R.id.switch_ga);
        analyticsSwitch.setClickable(true);
        // The switch is checked before its listener is attached, so setting the initial state does
        // not write the preference back.
        analyticsSwitch.setChecked(AppPreferences.isGaTracking());
        // The caption uses the same mapping as the change listener below, so the first display
        // matches later toggles.
        if (AppPreferences.isGaTracking()) {
            analyticsSwitch.setText(getString(R.string.switch_ga_caption_off));
        } else {
            analyticsSwitch.setText(getString(R.string.switch_ga_caption_on));
        }
        analyticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is saved first, then the caption is switched to match it.
                AppPreferences.setGaTracking(isChecked);
                if (isChecked) {
                    analyticsSwitch.setText(getString(R.string.switch_ga_caption_off));
                } else {
                    analyticsSwitch.setText(getString(R.string.switch_ga_caption_on));
                }
            }
        });

        return root;
    }

}
