/*
 * Creates a BillingHelper for each activity instance, forwards activity results to it and disposes
 * of it when the activity is destroyed. startBillingSetup starts setup when the helper is not yet
 * set up. When setup succeeds and SubscriptionManager reports no auto-renewal, it refreshes
 * subscription state asynchronously.
 */
package com.sytanor.radio.hotmixradio;

import android.content.Intent;
import android.os.Bundle;

import com.sytanor.radio.hotmixradio.util.LogUtils;
import com.sytanor.radio.hotmixradio.billing.BillingException;
import com.sytanor.radio.hotmixradio.billing.BillingHelper;
import com.sytanor.radio.hotmixradio.billing.BillingResult;
import com.sytanor.radio.hotmixradio.billing.SubscriptionManager;

/**
 * Base activity that owns the in-app billing helper.
 */
public abstract class PurchaseActivity extends BaseActivity {
    protected BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the helper already exists for any setup code that
        // runs during the base class's creation, such as SplashScreen.setupLayout.
        billingHelper = new BillingHelper(this, "YOUR_BASE64_LICENSE_KEY");
        super.onCreate(savedInstanceState);
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    protected void startBillingSetup() {
        // Skipped once the helper reports that setup is done.
        if (!billingHelper.isSetupDone()) {
            LogUtils.logDebug("IabHelper", "setup startSetup called.");
            billingHelper.startSetup(new BillingHelper.BillingSetupListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    // A failed setup or an auto-renewing subscription skips the refresh.
                    if (!SubscriptionManager.getInstance().isAutoRenew() && result.isSuccess()) {
                        LogUtils.logDebug("IabHelper", "setup finished.");
                        SubscriptionManager.getInstance().refreshAsync(billingHelper);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (billingHelper != null) {
            try {
                // Results of billing flows come back through this callback. A BillingException is
                // only printed, so the activity carries on.
                billingHelper.handleActivityResult(requestCode, resultCode, data);
            } catch (BillingException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposal comes after super.onDestroy, so the helper is released only once the base
        // teardown has run.
        billingHelper.dispose();
        LogUtils.logDebug("IabHelper", "iab disposed.");
    }
}
