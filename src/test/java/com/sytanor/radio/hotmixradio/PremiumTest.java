/*
 * Checks the subscription flow against BillingService, whose process-wide state is reset before
 * each test. That state covers whether the store answers paid, the key that signs the answer and
 * the owned plan. A first start shows the premium choice dialog; openPremium picks premium to
 * reach the plans screen, and select ticks a plan row. subscribe taps Subscribe and returns the
 * purchase-screen intent or null. storeAnswers runs that purchase screen and hands its result back
 * to Home. A purchase counts only when it is paid and signed for the key the BillingHelper was
 * built with; success removes the ad banner and switches the stream URL StreamManager builds.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseScreen;
import com.google.android.gms.ads.AdView;
import com.sytanor.radio.hotmixradio.billing.BillingHelper;
import com.sytanor.radio.hotmixradio.billing.SubscriptionManager;
import com.sytanor.radio.hotmixradio.fragment.HomeFragment;
import com.sytanor.radio.hotmixradio.fragment.PremiumFragment;
import com.sytanor.radio.hotmixradio.media.StreamManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

public class PremiumTest extends RadioTestCase {
    /**
     * Free stream URL; buildStreamUrl keeps its host for a free user and moves it to the premium
     * host once subscribed.
     */
    private static final String STREAM = "http://streaming.stream-host.example/hits.mp3";
    private static final String MONTH = "hotmixradio_premium_one_month";
    private static final String YEAR = "hotmixradio_premium_one_year_17.90";
    /**
     * Passed as the location pair buildStreamUrl takes.
     */
    private static final double[] NO_LOCATION = {0, 0};
    /**
     * Index 0 is unused, so plan rows are addressed 1 to 3 as they appear; getCurrentPlanIndex
     * returns the same numbering, 3 for the yearly plan.
     */
    private static final int[] ROWS = {0, R.id.layout_price_option_1, R.id.layout_price_option_2, R.id.layout_price_option_3};

    @Test
    public void startLoadsStoreStateAndKeepsFreeUserAds() throws Exception {
        HomeActivity home = startApp();

        // The splash loaded the store's answer before Home asked for it (premium choice).
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("premium_dialog"));
        // The helper was set up during the start, so the store's state is already known here.
        assertTrue(home.getBillingHelper().isSetupDone());
        assertFalse(SubscriptionManager.getInstance().isSubscribed());
        assertEquals(View.VISIBLE, adBanner(home).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_ad_padding).getVisibility());
        // For a free user the URL stays on STREAM's host with from and domain parameters appended.
        assertTrue(StreamManager.buildStreamUrl(STREAM, NO_LOCATION).startsWith(STREAM + "?from=sampleandroidapp&domain="));
    }

    @Test
    public void premiumScreenShowsStorePlans() throws Exception {
        HomeActivity home = startApp();
        openPremium(home);

        // The figures agree with comparing each plan to twelve monthly payments: 2.99 × 12 =
        // 35.88, 1 − 9.95 / 35.88 ≈ 72 %, 1 − 17.90 / 35.88 ≈ 50 %.
        assertEquals("€2.99", rowText(home, 1, R.id.textview_premium_price));
        assertEquals("35.88 EUR a year", rowText(home, 1, R.id.textview_premium_price_save));
        assertEquals("€9.95", rowText(home, 2, R.id.textview_premium_price));
        assertEquals("Save 72%", rowText(home, 2, R.id.textview_premium_price_save));
        assertEquals("€17.90", rowText(home, 3, R.id.textview_premium_price));
        assertEquals("Save 50%", rowText(home, 3, R.id.textview_premium_price_save));
        assertEquals("No active subscription", ((TextView) home.findViewById(R.id.textview_sub_expire_date)).getText().toString());

        // With no row ticked, Subscribe starts no purchase screen and shows the
        // selection_error_dialog instead.
        assertNull(subscribe(home));
        assertEquals(home.getString(R.string.premium_no_subscription_selection), dialogMessage(home, "selection_error_dialog"));
        select(home, 2);
        select(home, 3);
        // Rows behave as a single choice: ticking row 3 unticks row 2.
        assertFalse(row(home, 2).isChecked());
        assertTrue(row(home, 3).isChecked());
    }

    @Test
    public void purchasePassesOnlyWhenPaidAndSignedForTheAppsKey() throws Exception {
        HomeActivity home = startApp();
        openPremium(home);
        select(home, 1);
        // Before answerPaid the store's answer does not make the user subscribed.
        storeAnswers(home, subscribe(home));
        assertStillFree(home);

        // Paid, but the app's own key is the placeholder: the purchase check rejects it.
        KeyPair keys = testKeys();
        BillingService.answerPaid(keys.getPrivate());
        storeAnswers(home, subscribe(home));
        assertStillFree(home);

        // The test's own key; the new helper is not set up yet, so the purchase sets it up first.
        home.billingHelper = new BillingHelper(home, publicKey(keys));
        home.onBackPressed();
        // Back leaves the plans screen and openScreen(-8) brings it back, so the purchase goes
        // through the new helper.
        home.openScreen(-8);
        shadowOf(Looper.getMainLooper()).idle();
        select(home, 1);
        storeAnswers(home, subscribe(home));
        // The purchase result is handled in the background, so the test polls until the monthly
        // SKU is stored.
        waitUntil(() -> MONTH.equals(SubscriptionManager.getInstance().getSku()));
        assertTrue(currentScreen(home) instanceof HomeFragment);
        // adBanner returns null because the AdView is no longer a child of the content view.
        assertNull(adBanner(home));
        assertEquals(View.GONE, home.findViewById(R.id.view_ad_padding).getVisibility());
        String url = StreamManager.buildStreamUrl(STREAM, NO_LOCATION);
        // Subscribed: premium host, with an expire parameter first and the SKU as tokenAndroid.
        assertTrue(url, url.startsWith("https://premium.stream-host.example/hits.mp3?expire="));
        assertTrue(url, url.contains("&tokenAndroid=" + MONTH + "&from=sampleandroidapp&"));
    }

    @Test
    public void subscribedUserSwitchesToAnotherPlan() throws Exception {
        HomeActivity home = startApp();
        // The store already owns the monthly plan, signed by the key this helper checks.
        ownMonthlyPlan(home, new BillingHelper(home, publicKey(ownedKeys())));
        openPremium(home);
        // The owned plan's row (1) is ticked when the plans screen opens.
        assertTrue(row(home, 1).isChecked());
        assertEquals(SubscriptionManager.getInstance().getExpireDateText(home.getResources()),
                ((TextView) home.findViewById(R.id.textview_sub_expire_date)).getText().toString());

        // Subscribing again to the owned plan starts no purchase and shows
        // subscription_already_owned.
        assertNull(subscribe(home));
        assertEquals(home.getString(R.string.subscription_already_owned), dialogMessage(home, "iab_error_dialog"));

        select(home, 3);
        Intent replace = subscribe(home);
        // Switching plans: the purchase intent carries the owned SKU in oldSkus so the store
        // replaces it.
        assertEquals(Arrays.asList(MONTH), replace.getStringArrayListExtra("oldSkus"));
        storeAnswers(home, replace);
        waitUntil(() -> YEAR.equals(SubscriptionManager.getInstance().getSku()));
        assertEquals(3, SubscriptionManager.getInstance().getCurrentPlanIndex());
    }

    @Test
    public void switchWarnsWhenTheStoreCannotReplace() throws Exception {
        HomeActivity home = startApp();
        // A store that cannot replace a subscription says so at setup.
        ownMonthlyPlan(home, new BillingHelper(home, publicKey(ownedKeys())) {
            @Override
            public boolean isSubscriptionsSupported() {
                return false;
            }
        });
        openPremium(home);
        select(home, 3);

        // subscribe returns null here because the warning dialog comes first; the purchase screen
        // starts only after its positive button is clicked.
        assertNull(subscribe(home));
        DialogFragment warning = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("switch_sub_dialog");
        ((AlertDialog) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent purchase = storeIntent(home);
        assertEquals(YEAR, purchase.getStringExtra("sku"));
        // The intent started after the warning asks for the yearly SKU with an empty oldSkus list,
        // so it is a new purchase, not a replacement.
        assertTrue(purchase.getStringArrayListExtra("oldSkus").isEmpty());
    }

    /**
     * The test's own call that makes the store answer paid: it owns a renewing monthly plan,
     * signed with a new test key.
     */
    private static KeyPair ownedKeys() throws Exception {
        KeyPair keys = testKeys();
        BillingService.answerPaid(keys.getPrivate());
        // 86400000 ms is one day, so the owned monthly plan began a day before the test.
        BillingService.ownSubscription(MONTH, System.currentTimeMillis() - 86400000L, true);
        return keys;
    }

    /**
     * Gives Home the helper checking the test's key and waits until the store's plan is loaded.
     */
    private void ownMonthlyPlan(HomeActivity home, BillingHelper helper) throws Exception {
        home.billingHelper = helper;
        home.startBillingSetup();
        // Setup loads the owned plan in the background; the test polls until SubscriptionManager
        // reports it.
        waitUntil(() -> SubscriptionManager.getInstance().isSubscribed());
    }

    private static KeyPair testKeys() throws Exception {
        // A fresh RSA pair on each call, so no two tests share a signing key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static String publicKey(KeyPair keys) {
        // getEncoded gives the X.509 form of the public key; NO_WRAP keeps the Base64 text on one
        // line for BillingHelper's constructor.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Chooses the premium version in the choice dialog Home shows at the first start.
     */
    private static void openPremium(HomeActivity home) {
        DialogFragment choice = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("premium_dialog");
        shadowOf((AlertDialog) choice.getDialog()).clickOnItem(1);
        // Idled so the transaction that swaps in PremiumFragment has run before the screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentScreen(home) instanceof PremiumFragment);
    }

    /**
     * Taps Subscribe, the user having granted the accounts permission; returns the store intent
     * started, or null.
     */
    private static Intent subscribe(HomeActivity home) {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        home.findViewById(R.id.button_premium_subscribe).performClick();
        return storeIntent(home);
    }

    private static Intent storeIntent(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        // Each call consumes the recorded start, so starts before the purchase screen are
        // discarded and a later call sees only newer ones.
        do { // other starts (e.g. the permission requests) are recorded too
            started = shadowOf(home).getNextStartedActivityForResult();
        } while (started != null && !new ComponentName(home, PurchaseScreen.class).equals(started.intent.getComponent()));
        // Null when the queue ran out without a PurchaseScreen start.
        return started == null ? null : started.intent;
    }

    /**
     * Runs the store's purchase screen for the intent and hands its result back to Home.
     */
    private static void storeAnswers(HomeActivity home, Intent buy) {
        // Only create() is run, and the result code and data are read right after, so the purchase
        // screen has set them by the end of onCreate.
        Activity screen = Robolectric.buildActivity(PurchaseScreen.class, buy).create().get();
        // receiveResult matches the intent to Home's recorded start and delivers it to
        // onActivityResult with that start's request code.
        shadowOf(home).receiveResult(buy, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStillFree(HomeActivity home) {
        assertFalse(SubscriptionManager.getInstance().isSubscribed());
        assertTrue(currentScreen(home) instanceof PremiumFragment);
        assertNotNull(adBanner(home));
    }

    private static Object currentScreen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void select(HomeActivity home, int option) {
        home.findViewById(ROWS[option]).performClick();
    }

    private static CheckBox row(HomeActivity home, int option) {
        return home.findViewById(ROWS[option]).findViewById(R.id.checkbox_premium);
    }

    private static String rowText(HomeActivity home, int option, int id) {
        return ((TextView) home.findViewById(ROWS[option]).findViewById(id)).getText().toString();
    }

    private static String dialogMessage(HomeActivity home, String tag) {
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        return shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    private static AdView adBanner(HomeActivity home) {
        // The banner is looked for only among the direct children of the content root; null means
        // it was removed.
        ViewGroup content = home.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) {
                return (AdView) content.getChildAt(i);
            }
        }
        return null;
    }
}
