package io.didomi.sdk.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

import io.didomi.sdk.ContextHelper;

import java.util.Locale;

/**
 * Provides access to the application's resources but with a different language
 */
public final class LocalizedResources {

    private final Resources baseResources;
    private final String packageName;

    /**
     * Holds the code as normalised by Locale. A null or empty request never equals it, so such
     * calls rebuild the Resources each time.
     */
    private String language;

    private Resources localizedResources;

    public LocalizedResources(@NonNull Resources baseResources, @NonNull final ContextHelper contextHelper, String language) {
        Intrinsics.checkParameterIsNotNull(baseResources, "baseResources");
        Intrinsics.checkParameterIsNotNull(contextHelper, "contextHelper");
        this.baseResources = baseResources;
        this.packageName = contextHelper.getPackageName();

        applyLanguage(language);
    }

    /**
     * Rebuilds localizedResources for the given language. Null or empty selects the device default
     * locale.
     */
    private void applyLanguage(@Nullable String language) {
        // Copy, so the configuration of the base Resources stays unchanged.
        Configuration conf = new Configuration(baseResources.getConfiguration());

        // Set the new language.
        // If the language is null or empty, use the default locale instead
        if (language != null && !language.isEmpty()) {
            conf.locale = new Locale(language);
        } else {
            conf.locale = Locale.getDefault();
        }

        // Create the localized Resources object
        localizedResources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), conf);

        // Update local language
        this.language = conf.locale.getLanguage();
    }

    /**
     * Returns a localized version of the string identified by the localizationKey parameter
     * @param localizationKey key of the text in the resources
     * @param language language to translate the text to
     * @return the localized text or null
     */
    public String getLocalizedString(String localizationKey, String language) {
        // If the language changed
        if (!Intrinsics.areEqual(language, this.language)) {
            // Set the new language
            applyLanguage(language);
        }

        // Resource names carry a prefix, so key "title" looks up the string resource didomi_title.
        String key = String.format("didomi_%s", localizationKey);
        int id = localizedResources.getIdentifier(key, "string", packageName);

        // getIdentifier returns 0 for an unknown name, so a missing key yields null instead of
        // throwing.
        return id != 0 ? localizedResources.getString(id) : null;
    }
}
