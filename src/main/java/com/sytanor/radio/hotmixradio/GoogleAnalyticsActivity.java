/*
 * Screen for the tracking opt-in. setupLayout fills the explanatory texts, makes the link open in
 * another app, and binds the switch to AppPreferences, with showCaption keeping the caption in
 * step.
 */
package com.sytanor.radio.hotmixradio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.sytanor.radio.hotmixradio.media.AppPreferences;

/**
 * Screen for the analytics tracking switch, the activity form of AnalyticsFragment used in
 * portrait. The preference is written on every toggle.
 */
public class GoogleAnalyticsActivity extends PlayerActivity {

    private SwitchCompat analyticsSwitch;

    @Override
    protected void setupLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ga);
        ((TextView) findViewById(R.id.ga_main_text)).setText(Html.fromHtml(getString(R.string.ga_main_text)));
        TextView linkText = findViewById(R.id.ga_link);
        linkText.setText(Html.fromHtml(getString(R.string.ga_link)));
        // The whole link text is one click target that opens R.string.ga_url in whichever app
        // handles ACTION_VIEW.
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ga_url))));
            }
        });
        analyticsSwitch = findViewById(R.id.switch_ga);
        analyticsSwitch.setClickable(true);
        // Set before the listener, so showing the stored state does not write it back. The
        // caption names the state the switch leads to.
        analyticsSwitch.setChecked(AppPreferences.isGaTracking());
        showCaption(AppPreferences.isGaTracking());
        analyticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written at once on every change; there is no separate save step.
                AppPreferences.setGaTracking(isChecked);
                showCaption(isChecked);
            }
        });
    }

    /**
     * Example: tracking on gives switch_ga_caption_off, the caption for turning it off; tracking
     * off gives switch_ga_caption_on.
     */
    private void showCaption(boolean tracking) {
        analyticsSwitch.setText(getString(tracking ? R.string.switch_ga_caption_off : R.string.switch_ga_caption_on));
    }
}
