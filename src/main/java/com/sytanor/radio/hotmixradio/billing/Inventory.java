/*
 * Holds a result that BillingHelper.queryInventory fills through the package-private maps; callers
 * read it through the getters.
 */
package com.sytanor.radio.hotmixradio.billing;

import com.sytanor.radio.hotmixradio.util.billing.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one queryInventory read from the store: owned purchases and sku details, by sku, in the
 * store's order.
 */
public class Inventory {
    /**
     * Insertion-ordered, so getOwnedSkus lists skus in the order the store returned them; keyed by
     * sku, so each sku has one entry.
     */
    final Map<String, Purchase> purchaseMap = new LinkedHashMap<>();
    final Map<String, SkuDetails> skuMap = new LinkedHashMap<>();

    public boolean hasPurchases() {
        return !purchaseMap.isEmpty();
    }

    /**
     * Null if the sku is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public List<String> getOwnedSkus() {
        // Returns a copy, so changing the list does not change the inventory.
        return new ArrayList<>(purchaseMap.keySet());
    }

    /**
     * Null if the details were not queried or the store does not sell the sku.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}
