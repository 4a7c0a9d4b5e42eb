package io.didomi.sdk.utils;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

import io.didomi.sdk.Vendor;

import java.util.Map;
import java.util.Set;

/**
 * Lookup helpers that match a vendor by map key, id or IAB id.
 */
public final class VendorLookup {

    /**
     * Check if a map contains vendor assigned to the specified key or vendor ID
     * @param vendors vendor map
     * @param vendorId vendor ID to check for
     * @return true if the vendor exists
     */
    public static boolean containsVendor(@NonNull Map<String, ? extends Vendor> vendors, String vendorId) {
        return findVendor(vendors, vendorId) != null;
    }

    /**
     * Find a vendor from the map including looking in the IAB
     * @param vendors vendor map
     * @param vendorId vendor ID to check for
     * @return vendor or null
     */
    public static Vendor findVendor(@NonNull Map<String, ? extends Vendor> vendors, String vendorId) {
        // An exact key match takes precedence over any IAB id match.
        Vendor vendor = vendors.get(vendorId);
        if (vendor != null) {
            return vendor;
        }

        // Fallback linear scan. Only IAB vendors are matched by IAB id, and with duplicates the
        // first in the map's iteration order wins.
        for (Vendor current : vendors.values()) {

            if (current.isIab() && Intrinsics.areEqual(current.getIabId(), vendorId)) {
                return current;
            }
        }

        return null;
    }

    /**
     * Find a vendor from the set including looking in the IAB
     * @param vendors vendor list
     * @param vendorId vendor ID to check for
     * @return vendor or null
     */
    public static Vendor findVendorInSet(@NonNull Set<? extends Vendor> vendors, String vendorId) {
        // A vendor matches on its id or, if IAB, on its IAB id. The first match in set iteration
        // order wins.
        for (Vendor current : vendors) {
            if (Intrinsics.areEqual(current.getId(), vendorId) || (current.isIab() && Intrinsics.areEqual(current.getIabId(), vendorId))) {
                return current;
            }
        }

        return null;
    }

    private VendorLookup() {
    }
}
