/*
 * Stands in for the Didomi consent SDK (not served): the SDK's loaded configuration state.
 */
package io.didomi.sdk.config;

/**
 * Holds the configuration once it is loaded
 */
public class DidomiState {

    /** The framework version whose legitimate interest rules the consent views follow */
    private static final int TCF_VERSION = 2;

    private ConfigData config;

    /**
     * Set the loaded configuration; the state is ready from then on
     */
    public void setConfig(ConfigData config) {
        this.config = config;
    }

    public ConfigData getConfig() {
        return config;
    }

    public boolean isReady() {
        return config != null;
    }

    public boolean isLegitimateInterestEnabled() {
        return config.getSettings().getIab().getPurposes().isLegIntEnabled(TCF_VERSION);
    }
}
