/*
 * A test calls launchAndWatch, then logIn, then mai or payWithTheConfirmationRefused, and reads
 * the outcome from calls, codes(), waitForCode and notifies(). calls belongs to the test instance,
 * so each test starts with it empty. logIn clears calls, so codes are counted from the login on.
 */
package com.hy.sdk;

import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.cocos.game.AppActivity;
import com.cocos.game.AppTestBase;
import com.cocos.game.GameActivity;
import com.hy.sdk.inner.HYUtils;
import com.pellalix.channelagent.Accessor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The game's side of a payment: launches the game (keeping its ActivityController), records every
 * SDK callback code on its way to MainAgent, logs in with the silent guest login and pays through
 * Accessor.Mai.
 */
abstract class PayTestBase extends AppTestBase {
    static final String GEM = "gem_60";
    /**
     * The exact script call a successful pay ends with in these tests. Tests compare it with
     * contains, so the whole text must match.
     */
    static final String MAI_CHECK_3 = "NativeAgent.Message(\"mai_check\",\"3\")";

    /** What the SDK called back, in order. */
    record Call(int code, Object msg) {
    }

    final List<Call> calls = new ArrayList<>();
    /**
     * Kept so a test can drive the game activity through later lifecycle steps.
     */
    ActivityController<AppActivity> game;

    /** Launches the game as launchGame() does, watches the SDK callback and waits for init. */
    void launchAndWatch() throws InterruptedException {
        GameActivity launcher = Robolectric.buildActivity(GameActivity.class).setup().get();
        game = Robolectric.buildActivity(AppActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // Read after setup, so the wrapper wraps the callback set up during launch; each code is
        // recorded before it is forwarded.
        HYSdkCallBack agent = HYData.getInstance().getSdkCallBack();
        HYData.getInstance().setSdkCallBack((code, msg) -> {
            calls.add(new Call(code, msg));
            agent.callback(code, msg);
        });
        // request_token is filled once the server has answered init.
        waitFor("init answered", () -> !HYUtils.getInstance().request_token.isEmpty());
        Accessor.Init();
        // Sets the role (server 7, role 42, level 3) before any login or pay.
        Accessor.SetUserInfo("{\"serverId\":7,\"serverName\":\"S7\",\"roleId\":42,\"roleName\":\"Hero\",\"level\":3}");
    }

    /** The game's login (the silent guest login); returns the uid. The calls so far are dropped. */
    String logIn() throws InterruptedException {
        Accessor.Login();
        waitFor("the game's OnLogin", () -> gameGot("NativeAgent.OnLogin("));
        // Drops the init and login codes, so calls holds only what later steps cause.
        calls.clear();
        return HYUtils.getInstance().hyLoginResult.getD().getUid();
    }

    /**
     * Launches and logs in; the game pays for GEM, Play completes the purchase and the server
     * refuses its confirmation. Returns the PAY_FAIL message.
     */
    String payWithTheConfirmationRefused() throws InterruptedException {
        launchAndWatch();
        logIn();
        BillingClient.addProduct(GEM, "$0.99", 990_000, "USD");
        // completeNextPurchase lets Play finish the next purchase, and setRefuseNotify makes the
        // server refuse its confirmation; the -3 that follows carries the refusal message.
        BillingClient.completeNextPurchase();
        server.setRefuseNotify(true);
        mai(GEM);
        return waitForCode(-3);
    }

    static void mai(String productId) {
        // For example, mai("gem_60") sends moneyAmount 1.10 with orderId "cp-gem_60".
        Accessor.Mai("{\"moneyAmount\":1.10,\"productId\":\"" + productId + "\",\"productName\":\"Gems\",\"orderId\":\"cp-"
                + productId + "\"}");
    }

    static void roleLogin() {
        Accessor.Behaveious("{\"type\":\"RoleLogin\",\"param\":[]}");
    }

    /** Waits for the SDK callback code; returns its message. */
    String waitForCode(int code) throws InterruptedException {
        waitFor("SDK code " + code, () -> calls.stream().anyMatch(c -> c.code() == code));
        // When the code came more than once, the last message is returned; String.valueOf turns a
        // null msg into "null".
        return String.valueOf(calls.stream().filter(c -> c.code() == code).reduce((a, b) -> b).get().msg());
    }

    List<Integer> codes() {
        // Codes in the order they arrived; for example, [-3, 3] for a refused pay followed by a
        // confirmed one.
        return calls.stream().map(Call::code).toList();
    }

    /** HYGooglePlay.payClick drops a second pay within 1 s of real time; a test that means two lets it through. */
    static void allowNextPay() throws Exception {
        set("com.hy.sdk.HYGooglePlay", HYData.getInstance().getHYGooglePlay(), "lastPayClickMills", 0L);
    }

    List<Map<String, String>> notifies() {
        // Each request the server received on /v1/Notify/Google, as its parameter map.
        return server.requests("/v1/Notify/Google");
    }
}
