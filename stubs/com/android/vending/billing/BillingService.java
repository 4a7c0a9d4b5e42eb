/*
 * Stand-in for the Play store's in-app billing service (the store app behind
 * com.android.vending.billing), which cannot run here. It sells the app's three subscriptions at
 * fixed prices and answers as the store does for a user who has paid nothing: nothing is owned
 * and every purchase screen ends with "user cancelled". Only a test's own call (answerPaid,
 * ownSubscription) makes it answer paid; nothing in the app calls those. Only the members the
 * app's BillingHelper calls are provided, answering in the store's own formats (JSON details,
 * JSON purchase data with its signature, response codes in a result intent).
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's side of billing: its catalogue, what the user owns and what a purchase answers.
 */
public final class BillingService {

    /** Result intent extras, as the store names them. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** Store response codes. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ERROR = 6;

    private static final String CURRENCY = "EUR";

    /** Subscriptions sold, with their price in millionths of a euro. */
    private static final Map<String, Long> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("hotmixradio_premium_one_month", 2990000L);
        PRICES.put("hotmixradio_premium_six_months_9.95", 9950000L);
        PRICES.put("hotmixradio_premium_one_year_17.90", 17900000L);
    }

    /** Owned subscriptions: sku -> purchase data JSON and its signature. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();

    /** Set by a test only: purchases then succeed and are signed with this key. */
    private static boolean paid;
    private static PrivateKey developerKey;

    private BillingService() {
    }

    /**
     * The store handles one-time products ("inapp") and subscriptions ("subs").
     */
    public static boolean isBillingSupported(String itemType) {
        return "inapp".equals(itemType) || "subs".equals(itemType);
    }

    /**
     * Details of the asked skus the store sells, sku -> JSON with the price formatted for the
     * user's locale, its amount in micros and its currency code. Unknown skus are left out.
     */
    public static synchronized Map<String, String> getSkuDetails(List<String> skus) throws JSONException {
        Map<String, String> details = new LinkedHashMap<>();
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(CURRENCY));
        for (String sku : skus) {
            Long micros = PRICES.get(sku);
            if (micros != null) {
                // The real store's details also carry a title and a description; here only the
                // price fields come back, with the type fixed at subs.
                details.put(sku, new JSONObject()
                        .put("productId", sku)
                        .put("type", "subs")
                        .put("price", format.format(micros / 1000000.0))
                        .put("price_amount_micros", micros)
                        .put("price_currency_code", CURRENCY)
                        .toString());
            }
        }
        return details;
    }

    /**
     * The user's owned subscriptions, purchase data JSON -> signature.
     */
    public static synchronized Map<String, String> getPurchases() {
        // All owned items come back in one map, where the real store returns only those of the
        // asked type and pages long lists with a continuation token.
        Map<String, String> purchases = new LinkedHashMap<>();
        for (String[] purchase : owned.values()) {
            purchases.put(purchase[0], purchase[1]);
        }
        return purchases;
    }

    /**
     * Intent of the store's purchase screen for sku, replacing the owned oldSkus.
     */
    public static Intent getBuyIntent(Context context, List<String> oldSkus, String sku) {
        // The intent is made for any sku, owned or not; the real store answers ITEM_ALREADY_OWNED
        // (7) for an owned one, while a paid purchase here just replaces it.
        return new Intent(context, PurchaseScreen.class)
                .putExtra("sku", sku)
                .putStringArrayListExtra("oldSkus", new ArrayList<>(oldSkus));
    }

    /**
     * The purchase screen's answer: "user cancelled" unless a test called answerPaid. A paid
     * purchase of a sold sku replaces oldSkus and answers its signed purchase data.
     */
    static synchronized Intent buy(String sku, List<String> oldSkus) throws JSONException, GeneralSecurityException {
        Intent answer = new Intent();
        if (!paid) {
            return answer.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        }
        if (!PRICES.containsKey(sku)) {
            return answer.putExtra(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
        }
        if (oldSkus != null) {
            for (String oldSku : oldSkus) {
                owned.remove(oldSku);
            }
        }
        String[] purchase = addPurchase(sku, System.currentTimeMillis(), true);
        return answer.putExtra(RESPONSE_CODE, RESULT_OK)
                .putExtra(INAPP_PURCHASE_DATA, purchase[0])
                .putExtra(INAPP_DATA_SIGNATURE, purchase[1]);
    }

    private static String[] addPurchase(String sku, long purchaseTime, boolean autoRenewing) throws JSONException, GeneralSecurityException {
        // Real purchase data also holds orderId, packageName, purchaseState and purchaseToken;
        // this data holds only these three fields.
        String data = new JSONObject()
                .put("productId", sku)
                .put("purchaseTime", purchaseTime)
                .put("autoRenewing", autoRenewing)
                .toString();
        // The store signs with the developer's private key; without one the data goes unsigned.
        String signature = "";
        if (developerKey != null) {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(developerKey);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        }
        String[] purchase = {data, signature};
        owned.put(sku, purchase);
        return purchase;
    }

    /**
     * For tests only: from now on purchases succeed, signed with developerKey (may be null:
     * unsigned purchases, which the app's check rejects).
     */
    public static synchronized void answerPaid(PrivateKey developerKey) {
        paid = true;
        BillingService.developerKey = developerKey;
    }

    /**
     * For tests only: gives the user an owned subscription bought at purchaseTime, signed with
     * the key given to answerPaid, if any.
     */
    public static synchronized void ownSubscription(String sku, long purchaseTime, boolean autoRenewing) throws JSONException, GeneralSecurityException {
        addPurchase(sku, purchaseTime, autoRenewing);
    }

    /**
     * For tests only: back to a user who has paid nothing.
     */
    public static synchronized void reset() {
        paid = false;
        developerKey = null;
        owned.clear();
    }
}
