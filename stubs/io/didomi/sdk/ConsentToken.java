/*
 * Stands in for the Didomi consent SDK (not served): the user's stored consent choices.
 */
package io.didomi.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's consent choices, each set keyed by purpose or vendor id. A token without a stored
 * choice is the default token.
 */
public class ConsentToken {

    final Map<String, Purpose> enabledPurposes = new HashMap<>();
    final Map<String, Purpose> disabledPurposes = new HashMap<>();
    final Map<String, Purpose> enabledLegitimatePurposes = new HashMap<>();
    final Map<String, Purpose> disabledLegitimatePurposes = new HashMap<>();
    final Map<String, Vendor> enabledVendors = new HashMap<>();
    final Map<String, Vendor> disabledVendors = new HashMap<>();
    final Map<String, Vendor> enabledLegitimateVendors = new HashMap<>();
    /** Times of the first and the last choice in milliseconds, 0 before any choice */
    long created;
    long updated;

    /**
     * Purposes the user gave consent to
     */
    public Map<String, Purpose> getEnabledPurposes() {
        return enabledPurposes;
    }

    /**
     * Purposes the user refused consent to
     */
    public Map<String, Purpose> getDisabledPurposes() {
        return disabledPurposes;
    }

    /**
     * Purposes the user objected to on legitimate interest
     */
    public Map<String, Purpose> getDisabledLegitimatePurposes() {
        return disabledLegitimatePurposes;
    }

    /**
     * Vendors the user gave consent to
     */
    public Map<String, Vendor> getEnabledVendors() {
        return enabledVendors;
    }

    /**
     * Vendors allowed to process data on legitimate interest
     */
    public Map<String, Vendor> getEnabledLegitimateVendors() {
        return enabledLegitimateVendors;
    }

    /**
     * Whether no choice has been stored yet
     */
    public boolean isDefault() {
        return updated == 0;
    }
}
