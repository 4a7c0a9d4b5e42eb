/*
 * Stands in for the Didomi consent SDK (not served): a purpose of data processing.
 */
package io.didomi.sdk;

import io.didomi.sdk.purposes.PurposeInfo;

/**
 * A purpose of data processing. Its name and description are text keys for the TextProvider.
 */
public class Purpose {

    private final String id;
    /** Number of the purpose in the IAB framework, used in the consent string */
    final int iabId;
    private final boolean consent;
    private final boolean legitimateInterest;
    private PurposeInfo purposeInfo;

    Purpose(String id, int iabId, boolean consent, boolean legitimateInterest) {
        this.id = id;
        this.iabId = iabId;
        this.consent = consent;
        this.legitimateInterest = legitimateInterest;
    }

    public String getId() {
        return id;
    }

    /**
     * Get the text key of the name
     */
    public String getName() {
        return id;
    }

    /**
     * Same key as getName, the name the purpose detail uses
     */
    public String getDisplayName() {
        return getName();
    }

    /**
     * Same key as getName, the name the vendors view uses
     */
    public String getNameKey() {
        return getName();
    }

    /**
     * Get the text key of the description
     */
    public String getDescription() {
        return id + "_description";
    }

    /**
     * Whether the purpose may rest on consent
     */
    public boolean hasConsent() {
        return consent;
    }

    /**
     * Whether the purpose may rest on legitimate interest
     */
    public boolean hasLegitimateInterest() {
        return legitimateInterest;
    }

    /**
     * Consent is the only legal basis of the purpose, so the user has to opt in
     */
    public boolean isOptIn() {
        return consent && !legitimateInterest;
    }

    /**
     * Attach the preferences' display information (icon, order) for this purpose
     */
    public void setPurposeInfo(PurposeInfo purposeInfo) {
        this.purposeInfo = purposeInfo;
    }
}
