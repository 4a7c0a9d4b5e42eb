/*
 * Turns the enabled flag into a visibility switch: true shows the button, and false sets GONE,
 * which frees its layout space. The flag itself never reaches the superclass.
 */
package com.sytanor.radio.hotmixradio.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.mediarouter.app.MediaRouteButton;

public class MediaRouteButtonLight extends MediaRouteButton {

    public MediaRouteButtonLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            this.setVisibility(VISIBLE);

        } else {
            this.setVisibility(GONE);
        }
    }
}
