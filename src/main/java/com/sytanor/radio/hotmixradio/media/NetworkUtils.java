package com.sytanor.radio.hotmixradio.media;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class NetworkUtils {
    /**
     * Returns true only when the UI mode type is television; every other mode gives false.
     */
    public static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return false;
    }
}
