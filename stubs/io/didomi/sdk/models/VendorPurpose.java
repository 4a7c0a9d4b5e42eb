/*
 * Stands in for the Didomi consent SDK (not served): an additional data processing of vendors
 * (IAB features and special features), listed with the purposes.
 */
package io.didomi.sdk.models;

/**
 * An additional data processing done by vendors. Its id is the text key of its name; the
 * description keys are derived from it.
 */
public class VendorPurpose {

    private final String id;

    public VendorPurpose(String id) {
        this.id = id;
    }

    public String getPurposeId() {
        return id;
    }

    public String getName() {
        return id;
    }

    public String getDescription() {
        return id + "_description";
    }

    public String getLegalDescription() {
        return id + "_legal";
    }
}
