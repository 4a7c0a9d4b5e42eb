/*
 * Stands in for the Didomi consent SDK (not served): the purposes and vendors the consent
 * covers, built in (the SDK would load them from its remote vendor list).
 */
package io.didomi.sdk;

import io.didomi.sdk.config.DidomiState;
import io.didomi.sdk.models.VendorPurpose;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the built-in purposes and vendors and the purposes the vendors need choices for
 */
public class VendorRepository {

    /** Version of the built-in vendor list, written into the consent string */
    static final int VENDOR_LIST_VERSION = 1;

    private final DidomiState state;
    private final Set<Purpose> purposes = new LinkedHashSet<>();
    private final Set<Vendor> vendors = new LinkedHashSet<>();
    private Set<Purpose> initialConsentPurposes = new HashSet<>();
    private Set<Purpose> initialLegitimatePurposes = new HashSet<>();

    VendorRepository(DidomiState state) {
        this.state = state;
        purposes.add(new Purpose("cookies", 1, true, false));
        purposes.add(new Purpose("advertising", 2, true, true));
        purposes.add(new Purpose("analytics", 8, true, true));

        VendorPurpose matchData = new VendorPurpose("match_data");
        VendorPurpose geolocation = new VendorPurpose("geolocation_data");
        vendors.add(new Vendor("google", "755", "Google Advertising Products", "https://policies.google.com/privacy",
                Arrays.asList("cookies", "advertising"), Arrays.asList("analytics"), Arrays.asList(matchData)));
        vendors.add(new Vendor("quantcast", "11", "Quantcast", "https://www.quantcast.com/privacy/",
                Arrays.asList("cookies", "analytics"), Arrays.asList("advertising"), Arrays.asList(matchData, geolocation)));
        vendors.add(new Vendor("facebook", null, "Facebook", "https://www.facebook.com/about/privacy/",
                Arrays.asList("cookies", "analytics", "advertising"), Collections.<String>emptyList(), Collections.<VendorPurpose>emptyList()));
    }

    /**
     * Get all the purposes
     */
    public Set<Purpose> getPurposes() {
        return purposes;
    }

    /**
     * Find a purpose by its id
     *
     * @return the purpose, or null when there is none with that id
     */
    public Purpose findPurposeById(String id) {
        for (Purpose purpose : purposes) {
            if (purpose.getId().equals(id)) {
                return purpose;
            }
        }
        return null;
    }

    public Set<Vendor> getAllVendors() {
        return vendors;
    }

    /**
     * Get the vendors that need a choice: those using at least one purpose
     */
    public Set<Vendor> getRequiredVendors() {
        Set<Vendor> required = new LinkedHashSet<>();
        for (Vendor vendor : vendors) {
            if (!vendor.getPurposeIds().isEmpty() || !vendor.getLegIntPurposeIds().isEmpty()) {
                required.add(vendor);
            }
        }
        return required;
    }

    /**
     * Get the vendors a first choice covers: the required vendors
     */
    public Set<Vendor> getInitialVendors() {
        return getRequiredVendors();
    }

    /**
     * Collect the purposes the required vendors use on consent
     */
    public void prepareConsentPurposes() {
        Set<Purpose> found = new HashSet<>();
        for (Vendor vendor : getRequiredVendors()) {
            addPurposes(found, vendor.getPurposeIds());
        }
        initialConsentPurposes = found;
    }

    /**
     * Collect the purposes the required vendors use on legitimate interest, none when the
     * configuration does not enable legitimate interest
     */
    public void prepareLegitimatePurposes() {
        Set<Purpose> found = new HashSet<>();
        if (state.isLegitimateInterestEnabled()) {
            for (Vendor vendor : getRequiredVendors()) {
                addPurposes(found, vendor.getLegIntPurposeIds());
            }
        }
        initialLegitimatePurposes = found;
    }

    /**
     * Get the purposes found by prepareConsentPurposes
     */
    public Set<Purpose> getInitialConsentPurposes() {
        return initialConsentPurposes;
    }

    /**
     * Get the purposes found by prepareLegitimatePurposes
     */
    public Set<Purpose> getInitialLegitimatePurposes() {
        return initialLegitimatePurposes;
    }

    /**
     * Get the additional data processings of all required vendors
     */
    public Set<VendorPurpose> getAdditionalDataProcessing() {
        Set<VendorPurpose> processings = new LinkedHashSet<>();
        for (Vendor vendor : getRequiredVendors()) {
            processings.addAll(vendor.vendorPurposes);
        }
        return processings;
    }

    /**
     * Get the additional data processings of a vendor
     */
    public List<VendorPurpose> getVendorPurposes(Vendor vendor) {
        return vendor.vendorPurposes;
    }

    private void addPurposes(Set<Purpose> found, List<String> purposeIds) {
        for (String purposeId : purposeIds) {
            found.add(findPurposeById(purposeId));
        }
    }
}
