/*
 * Stands in for the Didomi consent SDK (not served): a vendor (partner) that processes data.
 */
package io.didomi.sdk;

import io.didomi.sdk.models.VendorPurpose;

import java.util.List;

/**
 * A vendor, with the purposes it uses on consent and on legitimate interest
 */
public class Vendor {

    private final String id;
    private final String iabId;
    private final String name;
    private final String privacyPolicyUrl;
    private final List<String> purposeIds;
    private final List<String> legIntPurposeIds;
    /** The additional data processings the vendor does */
    final List<VendorPurpose> vendorPurposes;

    Vendor(String id, String iabId, String name, String privacyPolicyUrl, List<String> purposeIds, List<String> legIntPurposeIds, List<VendorPurpose> vendorPurposes) {
        this.id = id;
        this.iabId = iabId;
        this.name = name;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.purposeIds = purposeIds;
        this.legIntPurposeIds = legIntPurposeIds;
        this.vendorPurposes = vendorPurposes;
    }

    public String getId() {
        return id;
    }

    /**
     * Get the vendor's id in the IAB vendor list, null for a vendor outside the IAB framework
     */
    public String getIabId() {
        return iabId;
    }

    public boolean isIab() {
        return iabId != null;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    /**
     * Ids of the purposes the vendor uses on consent
     */
    public List<String> getPurposeIds() {
        return purposeIds;
    }

    /**
     * Ids of the purposes the vendor uses on legitimate interest
     */
    public List<String> getLegIntPurposeIds() {
        return legIntPurposeIds;
    }
}
