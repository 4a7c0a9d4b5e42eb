/*
 * Stands in for the Didomi consent SDK (not served): rules of the consent views that follow the
 * configuration.
 */
package io.didomi.sdk.utils;

import io.didomi.sdk.config.ConfigData.ConsentSettings;
import io.didomi.sdk.config.DidomiState;

/**
 * Rules of the consent views that depend on the preferences configuration
 */
public final class ConsentHelper {

    /**
     * Whether a control is enabled. A blocked control (the user has not scrolled the purposes
     * yet) stays disabled while the option that disables buttons until scroll is active.
     *
     * @param block whether the control is held back by the scroll
     */
    public static boolean isEnabled(DidomiState state, boolean block) {
        ConsentSettings settings = state.getConfig().getPreferences();
        return !block || !settings.isOptionEnabled() || settings.isOptionOverridden();
    }

    /**
     * The same rule for a switch: a switch that is on counts as scrolled, one that is off is held
     * back
     *
     * @param isOn current state of the switch
     */
    public static boolean checkSwitchState(DidomiState state, boolean isOn) {
        return isEnabled(state, !isOn);
    }

    private ConsentHelper() {
    }
}
