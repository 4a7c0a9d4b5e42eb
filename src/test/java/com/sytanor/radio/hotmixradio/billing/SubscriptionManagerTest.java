/*
 * Checks that the subscription expiry equals the purchase time plus the plan's length in months,
 * for each of the three plans from `getSkus()`. An RSA key pair is made for the run:
 * `BillingService` signs its answers with the private key and `BillingHelper` is given the public
 * key in Base64 to verify them, so `queryInventory` takes the owned purchase as valid.
 */
package com.sytanor.radio.hotmixradio.billing;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.android.vending.billing.BillingService;
import com.sytanor.radio.hotmixradio.RadioTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class SubscriptionManagerTest extends RadioTestCase {

    @Test
    public void expiryFollowsTheOwnedPlansPurchaseTime() throws Exception {
        long bought = 1706695200000L; // 31 January 2024, 10:00 UTC
        // The month counts are indexed like `getSkus()`, so plan 0 lasts 1 month, plan 1 lasts 6
        // and plan 2 lasts 12.
        int[] months = {1, 6, 12};
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit key is made each run; the signing side and the verifying side only need
        // to belong to the same pair.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication(),
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        helper.startSetup(result -> { });
        SubscriptionManager manager = SubscriptionManager.getInstance();
        for (int plan = 0; plan < 3; plan++) {
            // The billing state is reset for each plan, so only the plan under test is owned when
            // the inventory is read.
            BillingService.reset();
            BillingService.answerPaid(keys.getPrivate());
            BillingService.ownSubscription(SubscriptionManager.getSkus().get(plan), bought, false);
            manager.queryInventory(helper);

            // `plusMonths` works in calendar months in the system zone and clamps the day, so a
            // purchase on the 31st plus one month lands on the last day of a shorter month instead
            // of spilling into the next one.
            ZonedDateTime expiry = Instant.ofEpochMilli(bought).atZone(ZoneId.systemDefault()).plusMonths(months[plan]);
            assertEquals(expiry.toEpochSecond(), manager.getExpiryInSeconds());
            // The expiry text uses the same system-zone time, formatted to the second after a
            // fixed prefix.
            assertEquals("Subscription valid until " + DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss").format(expiry),
                    manager.getExpireDateText(RuntimeEnvironment.getApplication().getResources()));
        }
    }
}
