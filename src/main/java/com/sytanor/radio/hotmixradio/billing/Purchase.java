/*
 * Parsed form of one purchase record. productId is required and throws JSONException when absent,
 * while purchaseTime and autoRenewing default to 0 and false.
 */
package com.sytanor.radio.hotmixradio.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned subscription, read from the store's purchase data JSON.
 */
public class Purchase {
    private final String sku;
    private final long purchaseTime;
    private final boolean autoRenewing;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.getString("productId");
        purchaseTime = json.optLong("purchaseTime");
        autoRenewing = json.optBoolean("autoRenewing");
    }

    public String getSku() {
        return sku;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
