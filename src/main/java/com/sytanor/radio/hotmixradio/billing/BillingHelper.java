/*
 * Billing gateway for the app. startSetup must run first and sets setupDone, which queryInventory
 * and the purchase launches require; dispose clears it again. A purchase takes two steps:
 * launchPurchaseFlowReplace remembers the request code and the listener, and handleActivityResult,
 * fed from the activity's onActivityResult, uses them up once. Every purchase, whether the store
 * lists it or the flow returns it, must pass verifyPurchase before a Purchase object is made.
 */
package com.sytanor.radio.hotmixradio.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingService;
import com.sytanor.radio.hotmixradio.util.LogUtils;
import com.sytanor.radio.hotmixradio.util.billing.SkuDetails;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Talks to the store's in-app billing service for one activity. Purchases are checked against
 * the app's licence key (the base64 RSA public key of the store console) before they count.
 */
public class BillingHelper {
    /**
     * The application context, so the helper keeps no activity alive.
     */
    private final Context context;
    private final String base64Key;
    /**
     * Gates every store call; false before startSetup succeeds and again after dispose.
     */
    private boolean setupDone;
    private boolean subscriptionsSupported;
    /**
     * Request code and listener of the single pending purchase flow. A new launch overwrites both,
     * and handleActivityResult clears the listener.
     */
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64Key) {
        this.context = context.getApplicationContext();
        this.base64Key = base64Key;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isSubscriptionsSupported() {
        return subscriptionsSupported;
    }

    /**
     * Connects to the store. The listener is called back later on the main thread, as the store
     * connection reports.
     */
    public void startSetup(final BillingSetupListener listener) {
        // Success depends on in-app support alone; subscriptions count only when in-app billing
        // works too.
        final boolean supported = BillingService.isBillingSupported("inapp");
        subscriptionsSupported = supported && BillingService.isBillingSupported("subs");
        setupDone = supported;
        LogUtils.logDebug("IabHelper", "Setup finished, subscriptions supported: " + subscriptionsSupported);
        // Posted rather than called directly, so the listener never runs inside startSetup and
        // always runs on the main thread, even when startSetup is called from another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(supported, supported ? "Setup successful." : "Billing service unavailable on device."));
            }
        });
    }

    /**
     * Blocking: reads the owned subscriptions whose signature checks out and, if querySkuDetails,
     * the details of skus.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> skus) throws BillingException {
        if (!setupDone) throw new BillingException("Billing not ready: setup is not done.");
        Inventory inventory = new Inventory();
        try {
            // Each entry maps purchase data to its signature. Only verified entries become
            // Purchases, keyed by the sku read from the data.
            for (Map.Entry<String, String> entry : BillingService.getPurchases().entrySet()) {
                if (verifyPurchase(entry.getKey(), entry.getValue())) {
                    Purchase purchase = new Purchase(entry.getKey());
                    // A second purchase of the same sku replaces the first in the map.
                    inventory.purchaseMap.put(purchase.getSku(), purchase);
                } else {
                    LogUtils.logError("IabHelper", "Purchase signature verification failed. Not adding item.");
                }
            }
            if (querySkuDetails) {
                // Keys are skus; each value is parsed by SkuDetails.
                for (Map.Entry<String, String> entry : BillingService.getSkuDetails(skus).entrySet()) {
                    inventory.skuMap.put(entry.getKey(), new SkuDetails(entry.getValue()));
                }
            }
        } catch (JSONException e) {
            throw new BillingException("Error parsing the store's answer while refreshing inventory.", e);
        }
        return inventory;
    }

    /**
     * Opens the store's purchase screen for sku. The answer comes back through the activity's
     * onActivityResult with requestCode, which must hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener) throws BillingException {
        // An empty oldSkus list makes this a plain purchase.
        launchPurchaseFlowReplace(requestCode, act, new ArrayList<String>(), sku, listener);
    }

    /**
     * As launchPurchaseFlow, the new subscription replacing the owned oldSkus (none: a plain
     * purchase).
     */
    public void launchPurchaseFlowReplace(int requestCode, Activity act, List<String> oldSkus, String newSku, PurchaseListener listener) throws BillingException {
        if (!setupDone) throw new BillingException("Billing not ready: setup is not done.");
        // Stored before the store screen opens, so a result that arrives later can be matched.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        act.startActivityForResult(BillingService.getBuyIntent(context, oldSkus, newSku), requestCode);
    }

    /**
     * Ends a pending purchase flow when requestCode is its own; other results are ignored. The
     * listener gets the purchase only if the store answered OK and the signature checks out.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) throws BillingException {
        // Results for other request codes, or results that arrive after the flow ended or dispose
        // ran, leave the pending state untouched.
        if (purchaseListener == null || requestCode != purchaseRequestCode) return;
        PurchaseListener listener = purchaseListener;
        // Cleared before any callback, so each flow reports at most once.
        purchaseListener = null;
        // With no data the response is taken as -1; with data but no response code it defaults to
        // RESULT_OK.
        int response = data == null ? -1 : data.getIntExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != BillingService.RESULT_OK) {
            // Example: resultCode RESULT_CANCELED gives "User cancelled."; resultCode OK with
            // response 7 gives "Purchase failed (response 7).".
            String message = resultCode == Activity.RESULT_CANCELED ? "User cancelled." : "Purchase failed (response " + response + ").";
            listener.onPurchaseFinished(new BillingResult(false, message), null);
            return;
        }
        String purchaseData = data.getStringExtra(BillingService.INAPP_PURCHASE_DATA);
        // Verification runs before parsing, so a purchase whose signature fails never reaches the
        // listener as an object.
        if (!verifyPurchase(purchaseData, data.getStringExtra(BillingService.INAPP_DATA_SIGNATURE))) {
            listener.onPurchaseFinished(new BillingResult(false, "Signature verification failed."), null);
            return;
        }
        try {
            listener.onPurchaseFinished(new BillingResult(true, "Purchase successful."), new Purchase(purchaseData));
        } catch (JSONException e) {
            // The listener was already cleared, so a parse failure shows up only as this
            // exception.
            throw new BillingException("Failed to parse purchase data.", e);
        }
    }

    /**
     * Releases the store connection; billing needs a new setup afterwards.
     */
    public void dispose() {
        setupDone = false;
        // With the listener cleared, a purchase result that arrives after dispose is ignored.
        purchaseListener = null;
    }

    /**
     * True only if signature is the store's SHA1withRSA signature of purchaseData for the
     * licence key. A key or signature that cannot be read fails.
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // The licence key is decoded and parsed again on every call; any error lands in the
            // catch, and the purchase then counts as unverified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON string, so the data must be
            // passed on unmodified.
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtils.logError("IabHelper", "Purchase verification failed: " + e);
            return false;
        }
    }

    public interface BillingSetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }
}
