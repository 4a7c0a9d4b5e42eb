/*
 * Stands in for the Didomi consent SDK (not served): the SDK's texts, built in (English).
 */
package io.didomi.sdk;

import android.content.Context;

import io.didomi.sdk.utils.LocalizedResources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Gives the texts of the consent views for the device language. Texts are looked up by key in
 * the built-in table; a key that is not there is taken as the text itself.
 */
public class TextProvider {

    private static final String[][] TEXTS = {
            {"legitimate_interest", "Legitimate interest"},
            {"consent", "Consent"},
            {"opt_in", "Opt-in"},
            {"disable_buttons_until_scroll_indicator", "Scroll down to make your choice"},
            {"notice_text", "We and our partners store and/or access information on your device and process your data for the purposes below. You can change your choices at any time in the settings."},
            {"preferences_message", "You can set your consent preferences for each purpose and partner below."},
            {"save_11a80ec3", "Save"},
            {"agree_to_all_5b7ca45d", "Agree to all"},
            {"disagree_to_all_c0355616", "Disagree to all"},
            {"view_our_partners", "View our partners"},
            {"view_all_partners", "View all partners"},
            {"you_allow", "You allow"},
            {"essential_purpose_label", "Essential"},
            {"list_of_additional_data_processing_on_purposes", "Our partners also do the following data processing:"},
            {"additional_data_processing", "Additional data processing"},
            {"select_partners", "Select partners"},
            {"all_partners", "All partners"},
            {"data_processing_based_consent", "Data processing based on consent"},
            {"data_processing_based_legitimate_interest", "Data processing based on legitimate interest"},
            {"iab_vendor_disclaimer", "{name} takes part in the IAB Transparency and Consent Framework ({IABPolicyUrl}). Privacy policy: {policyUrl}"},
            {"non_iab_vendor_disclaimer", "Privacy policy of {name}: {policyUrl}"},
            {"consent_description", "These partners process your data once you have given your consent."},
            {"legint_description", "These partners process your data on their legitimate interest. You can object to it."},
            {"cookies", "Store and/or access information on a device"},
            {"cookies_description", "Cookies, device identifiers or other information can be stored or read on your device."},
            {"advertising", "Select advertising"},
            {"advertising_description", "Advertising can be chosen from limited data, such as the app you use or your device type."},
            {"analytics", "Measure audience and content performance"},
            {"analytics_description", "Data about what you listen to and how you use the app can be used to measure audience and performance."},
            {"match_data", "Match and combine data from other sources"},
            {"match_data_description", "Data collected here can be combined with data collected elsewhere."},
            {"match_data_legal", "Partners can combine data about you from this app with data from other sources to support their purposes."},
            {"geolocation_data", "Use precise geolocation data"},
            {"geolocation_data_description", "Your precise location can be used for one or more purposes."},
            {"geolocation_data_legal", "Partners can collect and process precise geolocation data for the purposes you allow."},
    };

    private final Map<String, String> texts = new HashMap<>();
    private final LocalizedResources localizedResources;
    private final String language;

    public TextProvider(Context context, ContextHelper contextHelper) {
        for (String[] text : TEXTS) {
            texts.put(text[0], text[1]);
        }
        language = Locale.getDefault().getLanguage();
        localizedResources = new LocalizedResources(context.getResources(), contextHelper, language);
    }

    /**
     * Get the text of a key, or the key itself when it is not a known key
     */
    public String getTranslation(String key) {
        String text = texts.get(key);
        return text != null ? text : key;
    }

    /**
     * Same lookup as getTranslation, the name the vendors view uses
     */
    public String getText(String key) {
        return getTranslation(key);
    }

    /**
     * Get the text of a key with each variable (e.g. "{name}") replaced by its value
     */
    public String getTextWithVariables(String key, Map<String, String> variables) {
        String text = getTranslation(key);
        for (Map.Entry<String, String> variable : variables.entrySet()) {
            text = text.replace(variable.getKey(), variable.getValue());
        }
        return text;
    }

    /**
     * Get the text of a key from the app's string resources (didomi_ + key) in the device
     * language, else from the built-in table
     */
    public String getLocalizedText(String key) {
        String text = localizedResources.getLocalizedString(key, language);
        return text != null ? text : getTranslation(key);
    }

    /**
     * Get the text for the device language from texts given by language code
     *
     * @return the text, or null when there is none for that language
     */
    public String getTranslationFromMap(Map<String, String> textsByLanguage) {
        return textsByLanguage.get(language);
    }

    /**
     * Get the configured text for the device language, or the text of the default key when the
     * configuration has none
     */
    public String getTranslationOrDefault(Map<String, String> textsByLanguage, String defaultKey) {
        String text = getTranslationFromMap(textsByLanguage);
        return text != null && !text.isEmpty() ? text : getTranslation(defaultKey);
    }
}
