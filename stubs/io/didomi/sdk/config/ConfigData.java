/*
 * Stands in for the Didomi consent SDK (not served): the SDK's configuration, here its built-in
 * defaults (the SDK would load it from its remote or local configuration file).
 */
package io.didomi.sdk.config;

import io.didomi.sdk.purposes.PurposeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The consent configuration: app, texts, IAB settings, preferences view and UI colors
 */
public class ConfigData {

    private final App app;
    private final Texts texts = new Texts();
    private final Settings settings = new Settings();
    private final ConsentSettings preferences = new ConsentSettings();
    private final ConfigSnapshot uiConfig = new ConfigSnapshot();

    /**
     * @param appName name of the app, the fallback title of the preferences view
     */
    public ConfigData(String appName) {
        app = new App(appName);
    }

    public App getApp() {
        return app;
    }

    public Texts getTexts() {
        return texts;
    }

    public Settings getSettings() {
        return settings;
    }

    public ConsentSettings getPreferences() {
        return preferences;
    }

    /**
     * Get the colors and buttons of the consent views
     */
    public ConfigSnapshot getUiConfig() {
        return uiConfig;
    }

    /**
     * Same as getUiConfig, the name the vendors view uses
     */
    public ConfigSnapshot getSnapshot() {
        return getUiConfig();
    }

    public static class App {
        private final String name;
        /** App-level feature switch of the configuration, off by default */
        private boolean featureEnabled = false;
        /** The company is established in the EU, so the regulation applies to every user */
        private boolean companyInEU = true;

        App(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isFeatureEnabled() {
            return featureEnabled;
        }

        public boolean isCompanyInEU() {
            return companyInEU;
        }
    }

    public static class Texts {
        private final ConsentTexts consentTexts = new ConsentTexts();

        public ConsentTexts getConsentTexts() {
            return consentTexts;
        }
    }

    /**
     * Text keys of the consent and legitimate interest explanations
     */
    public static class ConsentTexts {
        private String description = "consent_description";
        private String legIntDescription = "legint_description";

        public String getDescription() {
            return description;
        }

        public String getLegIntDescription() {
            return legIntDescription;
        }
    }

    public static class Settings {
        private final IabSettings iab = new IabSettings();
        /** Vendors outside the IAB framework are listed */
        private boolean customVendorsEnabled = true;

        public IabSettings getIab() {
            return iab;
        }

        public boolean isCustomVendorsEnabled() {
            return customVendorsEnabled;
        }
    }

    public static class IabSettings {
        private final IabPurposes purposes = new IabPurposes();

        public IabPurposes getPurposes() {
            return purposes;
        }
    }

    /**
     * How the purposes follow the IAB Transparency and Consent Framework
     */
    public static class IabPurposes {
        private boolean iabEnabled = true;
        private boolean legIntEnabled = true;
        /** Version of the framework the configuration follows */
        private int version = 2;

        public boolean isIabEnabled() {
            return iabEnabled;
        }

        /**
         * Whether legitimate interest is used by callers that follow the given framework version:
         * the configuration must enable it and follow that version or a later one
         */
        public boolean isLegIntEnabled(int tcfVersion) {
            return legIntEnabled && version >= tcfVersion;
        }
    }

    /**
     * Settings of the preferences view
     */
    public static class ConsentSettings {
        private boolean purposesVisible = true;
        /** Display information (icon, order) per purpose; none built in */
        private List<PurposeInfo> purposeInfoList = new ArrayList<>();
        private final PreferencesContent content = new PreferencesContent();
        /** The option that keeps the buttons disabled until the user has scrolled the purposes */
        private boolean disableButtonsUntilScroll = false;
        /** The app turns that option off whatever the configuration says */
        private boolean optionOverridden = false;

        public boolean arePurposesVisible() {
            return purposesVisible;
        }

        public List<PurposeInfo> getPurposeInfoList() {
            return purposeInfoList;
        }

        public PreferencesContent getContent() {
            return content;
        }

        public boolean isOptionEnabled() {
            return disableButtonsUntilScroll;
        }

        public boolean isOptionOverridden() {
            return optionOverridden;
        }
    }

    /**
     * Texts of the preferences view set by the configuration, by language code. Empty ones fall
     * back to the SDK's own texts.
     */
    public static class PreferencesContent {
        private Map<String, String> title = new HashMap<>();
        private Map<String, String> text = new HashMap<>();
        private Map<String, String> saveButtonLabel = new HashMap<>();
        private Map<String, String> agreeButtonLabel = new HashMap<>();
        private Map<String, String> disagreeButtonLabel = new HashMap<>();

        public Map<String, String> getTitle() {
            return title;
        }

        public Map<String, String> getText() {
            return text;
        }

        public Map<String, String> getSaveButtonLabel() {
            return saveButtonLabel;
        }

        public Map<String, String> getAgreeButtonLabel() {
            return agreeButtonLabel;
        }

        public Map<String, String> getDisagreeButtonLabel() {
            return disagreeButtonLabel;
        }
    }

    /**
     * Colors and buttons of the consent views
     */
    public static class ConfigSnapshot {
        private String themeColor = "#05687B";
        private String textColor = "#222222";
        private boolean togglesShown = true;
        private final ButtonsConfig buttons = new ButtonsConfig();

        public String getThemeColor() {
            return themeColor;
        }

        public String getTextColor() {
            return textColor;
        }

        public boolean areTogglesShown() {
            return togglesShown;
        }

        public ButtonsConfig getButtons() {
            return buttons;
        }

        public static class ButtonsConfig {
            private final ColorConfiguration colors = new ColorConfiguration();
            /** Border width in pixels, 0 for no border */
            private int borderWidth = 2;
            private float cornerRadius = 8f;

            public ColorConfiguration getColors() {
                return colors;
            }

            public int getBorderWidth() {
                return borderWidth;
            }

            public float getCornerRadius() {
                return cornerRadius;
            }

            public static class ColorConfiguration {
                private String backgroundColor = "#05687B";
                private String textColor = "#FFFFFF";

                public String getBackgroundColor() {
                    return backgroundColor;
                }

                public String getTextColor() {
                    return textColor;
                }
            }
        }
    }
}
