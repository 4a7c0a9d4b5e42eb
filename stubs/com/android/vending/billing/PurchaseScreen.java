/*
 * Stand-in for the Play store's purchase screen, which the store shows for a buy intent and which
 * ends with the user's answer. Nobody can pay here: it ends at once with the answer of the store
 * stand-in (BillingService), "user cancelled" unless a test made that answer paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started for result by the app's billing helper; the result goes back to the app's
 * onActivityResult with the request code the helper used.
 */
public class PurchaseScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer;
        try {
            // Nothing is drawn: the store's screen waits for the user, while this one finishes
            // inside onCreate.
            answer = BillingService.buy(getIntent().getStringExtra("sku"), getIntent().getStringArrayListExtra("oldSkus"));
        } catch (Exception e) {
            // The store could not complete the purchase.
            answer = new Intent().putExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_ERROR);
        }
        int response = answer.getIntExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_OK);
        setResult(response == BillingService.RESULT_USER_CANCELED ? RESULT_CANCELED : RESULT_OK, answer);
        finish();
    }
}
