/*
 * Drives pay flows end to end from the game's side: each test uses the base class's helpers to
 * launch and log in, primes BillingClient with a product or an owned purchase, calls mai, and
 * waits until the game has received MAI_CHECK_3. Only after that wait does it check the server
 * orders, the notifies, the consumed purchases and the SDK codes gathered by codes(), because the
 * pay chain answers off the test thread. The server, the billing state and the game call log are
 * shared through the base class. Switches set on server before launchAndWatch change what init
 * returns, and so which pay path is taken.
 */
package com.hy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hy.sdk.inner.HYResourceUtils;
import com.hy.sdk.inner.LocalPurchaseCache;
import com.hy.sdk.server.HYServerStub;
import com.hy.sdk.ui.fragment.WebViewFragment;
import com.hy.sdk.ui.utils.ResourceUtils;
import com.hy.sdk.ui.wrapper.FragmentActivityWrapper;
import com.pellalix.channelagent.Accessor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The game pays through Accessor.Mai, and the payment runs through MainAgent, HYSdk, HYGooglePlay
 * and HYInterface to the server and billing stand-ins. A refused confirmation is part of the
 * cached-purchase test; the other pay errors are in PayErrorsTest.
 */
public class PaymentTest extends PayTestBase {

    @Test
    public void completedPurchaseIsPaidConsumedAndReachesTheGameAsMaiCheck3ThenMaiCheck1OnStart() throws Exception {
        launchAndWatch();
        String uid = logIn();
        // The third argument is the price in millionths: 990000 pairs with $0.99 here, and 4990000
        // with 4,99 € below. completeNextPurchase lets the next purchase finish without a user.
        BillingClient.addProduct(GEM, "$0.99", 990_000, "USD");
        BillingClient.completeNextPurchase();

        mai(GEM);
        // The later assertions read state that is final only once the game has the pay result, so
        // the test waits on the game's call log.
        waitFor("mai_check 3", () -> game().contains(MAI_CHECK_3));

        // The latest dialog is the one shown while paying, and finding loading_state_tv in it
        // shows it used the loading layout.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading.findViewById(HYResourceUtils.getId(loading.getContext(), "loading_state_tv")));
        HYServerStub.Order order = server.orders().get(0);
        // The server order must carry the cp order number "cp-" plus the product id, together with
        // the product and the logged-in uid.
        assertEquals(List.of("cp-" + GEM, GEM, uid), List.of(order.cpOrderNo, order.productId, order.uid));
        assertTrue(order.paid);
        Map<String, String> notify = notifies().get(0);
        assertEquals(order.orderNo, notify.get("order_no"));
        // user_info joins the uid with 7 and 42 from the role info set at login, separated by '|'.
        assertEquals(uid + "|7|42", notify.get("user_info"));
        // An empty owned list shows the purchase was consumed after the server accepted it, so it
        // cannot be delivered twice.
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        // Exactly one code, 3, reached the SDK callback, so no error came before the success.
        assertEquals(List.of(3), codes());

        // mai_check 1 is not sent at pay time. The lifecycle chain below takes the activity
        // through stop, restart and start, and after that the call must be there.
        assertFalse(gameGot("NativeAgent.Message(\"mai_check\",\"1\")"));
        game.pause().stop().restart().start().resume();
        assertTrue(game().contains("NativeAgent.Message(\"mai_check\",\"1\")"));
    }

    @Test
    public void thirdPartyPayPageOpensOnTheRedirectUrlAfterLoginOnly() throws Exception {
        server.setSwitch("isTPP", 1);
        launchAndWatch();
        mai(GEM);
        // Before login the pay is refused with code -3, and waitForCode returns that code's
        // message.
        assertEquals("Login first", waitForCode(-3));

        String uid = logIn();
        mai(GEM);
        waitFor("mai_check 3", () -> game().contains(MAI_CHECK_3));
        // The web link request carries the logged-in uid, which must then appear in the pay page
        // URL.
        assertEquals(uid, server.requests("/v1/WebUser/Link").get(0).get("uid"));
        FragmentActivityWrapper page = startedFromApp(FragmentActivityWrapper.class).get();
        // The page is reached the way the SDK shows it: a DialogFragment tagged login_dialog in
        // the wrapper activity, holding a WebViewFragment in fragment_container.
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("login_dialog");
        WebViewFragment web = (WebViewFragment) dialog.getChildFragmentManager()
                .findFragmentById(ResourceUtils.getId("fragment_container"));
        WebView view = web.getView().findViewById(ResourceUtils.getId("webview"));
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/pay?") && url.contains("uid=" + uid));
        // Nothing went through billing and no server order was created, because the web page
        // handles the payment by itself.
        assertTrue(BillingClient.ownedPurchases().isEmpty() && server.orders().isEmpty());

        // While that page is open, another pay page cannot open: the pay fails and is not paid.
        calls.clear();
        mai(GEM);
        // Clearing calls above keeps the first -3 from satisfying this wait, so it can only match
        // the new refusal.
        waitForCode(-3);
        // There is still one MAI_CHECK_3, so the refused pay sent no second result to the game.
        assertEquals(1, game().stream().filter(MAI_CHECK_3::equals).count());
    }

    @Test
    public void ownedPreRegistrationGiftIsAnnouncedAtRoleLoginAndClaimedWithoutASheet() throws Exception {
        // The purchase is already owned before the SDK starts, and both pay-info arguments are
        // null.
        Purchase gift = BillingClient.addOwnedPurchase("gift_pack_1", Purchase.PurchaseState.PURCHASED, null, null);
        launchAndWatch();
        logIn();
        roleLogin();
        // Role login is what announces the owned gift to the game, by its product id.
        waitFor("pre-registeredUser", () -> game().contains("NativeAgent.Message(\"pre-registeredUser\",\"gift_pack_1\")"));

        // Paying for the owned product claims it. The server order is paid and the notify carries
        // the gift's original JSON.
        mai("gift_pack_1");
        waitFor("mai_check 3", () -> game().contains(MAI_CHECK_3));
        HYServerStub.Order order = server.orders().get(0);
        assertTrue(order.paid);
        assertEquals(order.orderNo, notifies().get(0).get("order_no"));
        assertEquals(gift.getOriginalJson(), notifies().get(0).get("original"));
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        // 109 comes before 3, so the gift was announced before the pay result arrived.
        assertEquals(List.of(109, 3), codes());
        // No dialog was shown at all, so neither a loading dialog nor a billing sheet appeared.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void roleLoginConfirmsAPurchaseLeftCachedWithItsPayInfoAndLeavesPendingOnes() throws Exception {
        // The base helper pays while the server refuses the notify. This leaves the purchase owned
        // and cached, and the error message starts with Order verification failed.
        assertTrue(payWithTheConfirmationRefused().startsWith("Order verification failed"));
        Purchase paid = BillingClient.ownedPurchases().get(0);
        assertTrue(LocalPurchaseCache.containsCachePurchase(paid.getPurchaseToken()));
        // The game's 1.10 is kept as whole cents.
        assertEquals("110.0", LocalPurchaseCache.getPendingPurchases(RuntimeEnvironment.getApplication(), paid.getPurchaseToken()).getAmount());

        // A second owned purchase, still pending and with its own pay info. Role login must leave
        // it alone.
        Purchase pending = BillingClient.addOwnedPurchase("gem_120", Purchase.PurchaseState.PENDING, "x|7|42", "HY000000");
        // With notifies accepted again, the role login below retries the cached purchase.
        server.setRefuseNotify(false);
        // The role info now names server 8 and role 43. The retried notify must still send 7 and
        // 42, taken from the pay info cached with the purchase.
        Accessor.SetUserInfo("{\"serverId\":8,\"serverName\":\"S8\",\"roleId\":43,\"roleName\":\"Other\",\"level\":1}");
        roleLogin();
        waitFor("mai_check 3", () -> game().contains(MAI_CHECK_3));
        Map<String, String> again = notifies().get(1);
        assertEquals(Arrays.asList(GEM, "42", "7"), Arrays.asList(again.get("prop_id"), again.get("role_id"), again.get("server_id")));
        assertTrue(server.orders().get(0).paid);
        assertEquals(List.of(pending.getPurchaseToken()),
                BillingClient.ownedPurchases().stream().map(Purchase::getPurchaseToken).toList());
        // The confirmed purchase has left the cache and was consumed. Only one more notify was
        // sent, so the pending purchase was not confirmed.
        assertFalse(LocalPurchaseCache.containsCachePurchase(paid.getPurchaseToken()));
        assertEquals(2, notifies().size());
    }

    @Test
    public void purchaseIsTrackedWithTheStorePriceAndServerEventsAreFetched30sLater() throws Exception {
        launchAndWatch();
        String uid = logIn();
        // The display price uses a decimal comma, yet the tracked revenue must be 4.99, which
        // matches 4990000 millionths.
        BillingClient.addProduct(GEM, "4,99 €", 4_990_000, "EUR");
        BillingClient.completeNextPurchase();
        mai(GEM);
        waitFor("mai_check 3", () -> game().contains(MAI_CHECK_3));

        AppsFlyerLib.LoggedEvent af = AppsFlyerLib.loggedEvents().stream()
                .filter(e -> e.name.equals("af_purchase")).findFirst().orElseThrow();
        // The AppsFlyer value must be a Float, because assertEquals compares the boxed objects and
        // 4.99f boxes to Float. Firebase, below, gets a double.
        assertEquals(4.99f, af.values.get("af_revenue"));
        assertEquals("EUR", af.values.get("af_currency"));
        FirebaseAnalytics.LoggedEvent fb = FirebaseAnalytics.loggedEvents().stream()
                .filter(e -> e.name.equals("purchase")).findFirst().orElseThrow();
        assertEquals(4.99, fb.params.getDouble("value"), 0);
        assertEquals("EUR", fb.params.getString("currency"));

        // Two server events are queued for this uid, to be fetched 30 s after the purchase.
        server.queueEvent(uid, Map.of("type", "ev_bonus", "label", "spring"));
        server.queueEvent(uid, Map.of("type", "ev_vip"));
        // Lets 30 s pass so the delayed query runs.
        idleFor(30_000);
        waitFor("the queued events finished", () -> server.queuedEvents(uid).isEmpty());
        // A single query returns both events, and each one is finished by its own Finish request
        // with its eventId.
        assertEquals(1, server.requests("/v1/Report/Query").size());
        assertEquals(Set.of("ev_bonus", "ev_vip"),
                server.requests("/v1/Report/Finish").stream().map(r -> r.get("eventId")).collect(Collectors.toSet()));
        // Each event is forwarded under its type name with its other fields as values. ev_vip had
        // no other fields, so Firebase gets null params.
        assertTrue(AppsFlyerLib.loggedEvents().stream().anyMatch(e -> e.name.equals("ev_bonus")
                && Map.of("label", "spring").equals(e.values)));
        assertTrue(FirebaseAnalytics.loggedEvents().stream().anyMatch(e -> e.name.equals("ev_vip") && e.params == null));
    }
}
