/*
 * Keeps the user's premium subscription state in one shared instance, filled from a BillingHelper
 * query of three fixed skus. queryInventory reads the helper's setup and support flags and the
 * inventory. From each owned purchase's purchase time it then derives the current sku, the
 * auto-renew flag and the expiry time, and refreshAsync runs this query on an AsyncTask. purchase
 * and replaceSubscription launch the store's purchase flow. On success they mark the user
 * subscribed, start a refresh and open the home screen; when launching throws BillingException
 * they restart helper setup and retry once setup succeeds. The getters expose the results of the
 * last query, so they hold default values until a query has run.
 */
package com.sytanor.radio.hotmixradio.billing;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.sytanor.radio.hotmixradio.BaseActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.dialog.DialogButtonListener;
import com.sytanor.radio.hotmixradio.dialog.MessageDialog;
import com.sytanor.radio.hotmixradio.util.AppUtils;
import com.sytanor.radio.hotmixradio.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubscriptionManager {

    /**
     * Order matters: positions 1, 2 and 3 here are the plan indexes that purchase uses and
     * getCurrentPlanIndex returns, and queryInventory asks the store for this same list.
     */
    private static final List<String> skus = Arrays.asList("hotmixradio_premium_one_month", "hotmixradio_premium_six_months_9.95", "hotmixradio_premium_one_year_17.90");
    /**
     * Created lazily on the first getInstance call and kept for the process; RefreshTask also
     * reaches it through getInstance from a background thread.
     */
    private static SubscriptionManager instance;
    private boolean setupDone;
    private boolean subscriptionsSupported;
    private boolean subscribed;
    private boolean loaded;
    private boolean autoRenew;
    /**
     * Set to the account email only when a query finds purchases; otherwise it keeps any earlier
     * value.
     */
    private String payload;
    private String sku;
    /**
     * Stays 0 until a query finds an owned sku; getExpireDateText and getExpiryInSeconds treat 0
     * or less as unknown.
     */
    private long expiryMillis;
    private Inventory inventory;

    private SubscriptionManager() {
    }

    public static SubscriptionManager getInstance() {
        if (instance == null) {
            instance = new SubscriptionManager();
        }
        return instance;
    }

    public static List<String> getSkus() {
        return skus;
    }

    public void queryInventory(BillingHelper helper) {
        if (helper == null) return;
        try {
            // The flags are copied before the inventory query, so they are updated even if that
            // query throws.
            setupDone = helper.isSetupDone();
            subscriptionsSupported = helper.isSubscriptionsSupported();
            // A failure here or in any later step is caught at the end, which leaves loaded and
            // the derived fields as they were before this call.
            inventory = helper.queryInventory(true, skus);
            subscribed = inventory.hasPurchases();
            if (subscribed) {
                // One Calendar is reused: each block resets it to its own purchase time before
                // adding the term. Calendar.add clamps the day, so a purchase on the 31st of a
                // month plus one month lands on the last day of a shorter next month.
                Calendar calendar = Calendar.getInstance();
                // Each owned sku below overwrites sku in turn, so when several are owned the
                // one-year sku wins, then six months, then one month.
                sku = null;
                Purchase purchaseOneMonth = inventory.getPurchase("hotmixradio_premium_one_month");

                // -1 marks a sku as not owned, which keeps it below any real time in the
                // comparisons further down.
                long oneMonthExpire = -1;
                if (purchaseOneMonth != null) {
                    autoRenew |= purchaseOneMonth.isAutoRenewing();
                    calendar.setTimeInMillis(purchaseOneMonth.getPurchaseTime());
                    calendar.add(Calendar.MONTH, 1);
                    oneMonthExpire = calendar.getTimeInMillis();
                    sku = purchaseOneMonth.getSku();
                }

                long sixMonthExpire = -1;
                Purchase purchaseSixMonths = inventory.getPurchase("hotmixradio_premium_six_months_9.95");
                if (purchaseSixMonths != null) {
                    autoRenew |= purchaseSixMonths.isAutoRenewing();
                    calendar.setTimeInMillis(purchaseSixMonths.getPurchaseTime());
                    calendar.add(Calendar.MONTH, 6);
                    sixMonthExpire = calendar.getTimeInMillis();
                    sku = purchaseSixMonths.getSku();
                }

                long yearExpire = -1;
                Purchase purchaseOneYear = inventory.getPurchase("hotmixradio_premium_one_year_17.90");
                if (purchaseOneYear != null) {
                    autoRenew |= purchaseOneYear.isAutoRenewing();
                    calendar.setTimeInMillis(purchaseOneYear.getPurchaseTime());
                    calendar.add(Calendar.YEAR, 1);
                    yearExpire = calendar.getTimeInMillis();
                    sku = purchaseOneYear.getSku();
                }

                // If none of the three skus is owned, expiryMillis keeps its previous value.
                if (oneMonthExpire > 0 || sixMonthExpire > 0 || yearExpire > 0) {
                    // Example: when only the six-month sku is owned, oneMonthExpire and yearExpire
                    // are both -1, so this test fails and the next one sees six months above -1
                    // and picks it.
                    if (oneMonthExpire > yearExpire) {
                        expiryMillis = oneMonthExpire;
                    } else if (sixMonthExpire > yearExpire) {
                        expiryMillis = sixMonthExpire;
                    } else {
                        expiryMillis = yearExpire;
                    }
                }
                payload = AppUtils.getAccountEmail();
            }
            // Reached only when nothing above threw, and set even when the user has no purchases.
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    public String getPayload() {
        return payload;
    }

    public String getSku() {
        return sku;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isSupported() {
        return subscriptionsSupported;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    /**
     * Needs setup done at the last query and the store's details of at least one sku.
     */
    public boolean hasOwnedInventory() {
        return setupDone && inventory != null && !inventory.skuMap.isEmpty();
    }

    public void refreshAsync(BillingHelper helper) {
        // execute runs queryInventory off the main thread, so the getters can return old values
        // until it finishes.
        new RefreshTask(helper).execute();
    }

    public String getExpireDateText(Resources res) {
        // Returns null while no expiry is known, so callers must handle a missing text.
        if (expiryMillis > 0) {
            // The chosen string is a format pattern that receives the formatted date as its
            // argument.
            String expire = res.getString(autoRenew ? R.string.expire_date_auto_renew : R.string.expire_date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            String dateFormatted = sdf.format(new Date(expiryMillis));
            return String.format(Locale.getDefault(), expire, dateFormatted);
        }
        return null;
    }

    /**
     * planIndex follows the 1-based order of skus; any other value does nothing.
     */
    public void purchase(BaseActivity baseActivity, BillingHelper helper, int planIndex) {
        String sku;
        switch (planIndex) {
            case 1:
                sku = "hotmixradio_premium_one_month";
                break;
            case 2:
                sku = "hotmixradio_premium_six_months_9.95";
                break;
            case 3:
                sku = "hotmixradio_premium_one_year_17.90";
                break;
            default:
                sku = null;
        }
        if (sku != null) {
            try {
                // 1000 is the request code, the same one that replaceSubscription passes.
                helper.launchPurchaseFlow(baseActivity, sku, 1000, new BillingHelper.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                        LogUtils.logDebug("Subscription", "Purchase finished: result=" + result.getMessage());
                        if (result.isSuccess()) {
                            // Set at once, so checks made before the refresh ends already see the
                            // subscription.
                            subscribed = true;
                            refreshAsync(helper);
                            if (baseActivity != null) {
                                baseActivity.openHomeScreen(true);
                            }
                        }
                    }
                });
            } catch (BillingException e) {
                e.printStackTrace();
                // billing not ready: set it up again and retry the purchase
                try {
                    // The purchase is retried only when setup reports success and an activity is
                    // still available; otherwise it is dropped without notice.
                    helper.startSetup(new BillingHelper.BillingSetupListener() {
                        @Override
                        public void onSetupFinished(BillingResult result) {
                            if (baseActivity != null && result.isSuccess())
                                purchase(baseActivity, helper, planIndex);
                        }
                    });
                } catch (Exception iabEx) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 1-based position of the first owned sku in skus, 0 if none
    public int getCurrentPlanIndex() {
        if (inventory != null && inventory.hasPurchases()) {
            // Only the first owned sku is matched, compared ignoring case; an owned sku that is
            // not in the list also gives 0.
            String sku = inventory.getOwnedSkus().get(0);
            for (int i = 0; i < skus.size(); i++) {
                if (sku.compareToIgnoreCase(skus.get(i)) == 0) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * newSku must be non-null, since equals is called on it whenever a plan is owned.
     */
    public void replaceSubscription(final BaseActivity baseActivity, final BillingHelper helper, final String newSku) {
        if (helper == null) return;
        int currentSkuIndex = getCurrentPlanIndex();
        List<String> oldSkus = new ArrayList<>();
        if (currentSkuIndex != 0) {
            // Choosing the plan already owned shows a dialog and launches no flow.
            if (newSku.equals(skus.get(currentSkuIndex - 1))) {
                MessageDialog.openDialog(baseActivity.getSupportFragmentManager(), -1, R.string.subscription_already_owned, R.string.ok, -1, new DialogButtonListener() {
                    @Override
                    public void onPositiveClicked() {
                    }

                    @Override
                    public void onNegativeClicked() {
                    }
                }, true, "iab_error_dialog");
                return;
            }
            // The current sku is handed over as the one to replace; when no plan is owned the list
            // stays empty.
            oldSkus.add(skus.get(currentSkuIndex - 1));
        }
        try {
            helper.launchPurchaseFlowReplace(1000, baseActivity, oldSkus, newSku, new BillingHelper.PurchaseListener() {
                @Override
                public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                    LogUtils.logDebug("Subscription", "PurchaseReplaceSkus finished: result=" + result.getMessage());
                    if (result.isSuccess()) {
                        subscribed = true;
                        refreshAsync(helper);
                        if (baseActivity != null) {
                            baseActivity.openHomeScreen(true);
                        }
                    }
                }
            });
        } catch (BillingException e) {
            e.printStackTrace();
            try {
                // This is the same recovery as in purchase: setup restarts and, if it succeeds,
                // the whole replacement is retried, including the already-owned check.
                helper.startSetup(new BillingHelper.BillingSetupListener() {
                    @Override
                    public void onSetupFinished(BillingResult result) {
                        if (baseActivity != null && result.isSuccess())
                            replaceSubscription(baseActivity, helper, newSku);
                    }
                });
            } catch (Exception iabEx) {
                e.printStackTrace();
            }
        }
    }

    // without a known expiry, falls back to 30 days from now
    public long getExpiryInSeconds() {
        // Example: with no expiry known, now plus 2,592,000,000 ms (30 days) is divided by 1000
        // and returned as epoch seconds.
        long millis = expiryMillis <= 0 ? System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000) : expiryMillis;
        return millis / 1000;
    }

    /**
     * Background task whose only job is to run queryInventory on the shared instance with the
     * given helper; it returns nothing and has no completion callback.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        private final BillingHelper helper;

        public RefreshTask(BillingHelper helper) {
            this.helper = helper;
        }

        @Override
        protected Void doInBackground(Void... params) {
            SubscriptionManager.getInstance().queryInventory(helper);
            return null;
        }
    }
}
