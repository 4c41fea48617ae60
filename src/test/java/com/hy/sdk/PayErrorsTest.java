/*
 * Each test uses PayTestBase to launch the game, watch the SDK callback and log in. It then pays
 * through Accessor.Mai while BillingClient or HYServerStub is set to fail at one step. The checks
 * cover the recorded codes and messages, the server's orders and notifies, and the purchases Play
 * still owns.
 */
package com.hy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.hy.sdk.server.HYServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The payment's error paths and the rules the Google Play payment rests on. */
public class PayErrorsTest extends PayTestBase {

    @Test
    public void failedPaysReachTheSdkAsMinus3WithTheirReasonAndACancelledSheetAsMinus6() throws Exception {
        launchAndWatch();
        logIn();
        BillingClient.addProduct(GEM, "$0.99", 990_000, "USD");

        // Each failure is undone right after its check, so the next pay gets past that step.
        BillingClient.setConnectionResponse(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        assertTrue(firstCallOfPay(GEM).startsWith("-3 Google Play billing service not ready"));
        BillingClient.setConnectionResponse(BillingClient.BillingResponseCode.OK);

        server.setRefusePrePay(true);
        assertTrue(firstCallOfPay(GEM).startsWith("-3 Create order failed"));
        server.setRefusePrePay(false);

        // A product never added to BillingClient fails at the store lookup.
        assertTrue(firstCallOfPay("gem_not_in_store").startsWith("-3 Product not found"));

        // Every step is now allowed, but no completeNextPurchase was set, so the sheet ends
        // cancelled. Nothing is notified, paid, owned or sent to the game.
        assertTrue(firstCallOfPay(GEM).startsWith("-6 "));
        assertTrue(notifies().isEmpty());
        assertTrue(server.orders().stream().noneMatch(o -> o.paid));
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        assertTrue(game().stream().noneMatch(call -> call.contains("mai_check")));
        // Each pay showed the loading dialog; 10 s after the last, none is left on screen.
        idleFor(10_000);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aRefusedConfirmationConsumesAnOwnedPurchaseThatWasNotCached() throws Exception {
        // Owned before launch, so RoleLogin finds the purchase and asks the server to confirm it;
        // after the refusal it is still consumed.
        BillingClient.addOwnedPurchase(GEM, Purchase.PurchaseState.PURCHASED, "10001|7|42", "HY999999");
        launchAndWatch();
        logIn();
        roleLogin();
        assertTrue(waitForCode(-3).startsWith("Order verification failed"));
        waitFor("the purchase consumed", () -> BillingClient.ownedPurchases().isEmpty());
    }

    @Test
    public void payConfirmsAnOwnedPurchaseFirstThenOrdersTheSameProductAgain() throws Exception {
        // Leaves a completed but unconfirmed GEM purchase owned, after one -3.
        payWithTheConfirmationRefused();

        // With notify now accepted, the next pay first confirms the owned purchase and then buys
        // GEM again, which completeNextPurchase lets finish.
        server.setRefuseNotify(false);
        BillingClient.completeNextPurchase();
        allowNextPay();
        mai(GEM);
        waitFor("mai_check 3", () -> game().contains(MAI_CHECK_3));
        List<HYServerStub.Order> orders = server.orders();
        assertEquals(2, orders.size());
        assertTrue(orders.get(0).paid && orders.get(1).paid);
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        // calls holds only what came after logIn: the first pay's -3 and the final 3.
        assertEquals(List.of(-3, 3), codes());
    }

    /** Pays (letting the pay through payClick's 1 s debounce) and returns the first SDK call it causes, as "code msg". */
    private String firstCallOfPay(String productId) throws Exception {
        // The first call this pay can add lands at this index; anything before it is ignored.
        int before = calls.size();
        allowNextPay();
        mai(productId);
        waitFor("an SDK call for " + productId, () -> calls.size() > before);
        Call call = calls.get(before);
        return call.code() + " " + call.msg();
    }
}
