/*
 * Parses the sku JSON once, in the constructor, into three final price fields. getString and
 * getLong throw JSONException when a key is missing, so incomplete JSON produces no object at all.
 */
package com.sytanor.radio.hotmixradio.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Price of a sku, read from the store's sku details JSON.
 */
public class SkuDetails {
    private final String price;
    private final double priceValue;
    private final String currency;

    public SkuDetails(String skuDetails) throws JSONException {
        JSONObject json = new JSONObject(skuDetails);
        price = json.getString("price");
        // Micros are millionths of the currency unit: 2990000 becomes 2.99.
        priceValue = json.getLong("price_amount_micros") / 1000000.0;
        currency = json.getString("price_currency_code");
    }

    /**
     * Price as the store formats it for the user, e.g. "€2.99".
     */
    public String getPrice() {
        return price;
    }

    /**
     * Price as a number, e.g. 2.99.
     */
    public double getPriceValue() {
        return priceValue;
    }

    /**
     * ISO 4217 currency code, e.g. "EUR".
     */
    public String getCurrency() {
        return currency;
    }
}
