/*
 * Tests the account web pages by playing both sides of the WebView: the account center's
 * btn_logout opens WebViewFragment at the local server's /unsubscribe, loaded() plays that page's
 * load and hands back the bridge object, and the test then calls the bridge as the page's script
 * would. The bridge's work is checked on the server, in the script the fragment evaluates, in what
 * reaches the game and in which fragment is showing.
 */
package com.hy.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.ui.fragment.AccountCenterFragment;
import com.hy.sdk.ui.fragment.MainLoginFragment;
import com.hy.sdk.ui.fragment.WebViewFragment;
import com.hy.sdk.ui.utils.ResourceUtils;

import org.junit.Test;

/**
 * Deleting the account in the unsubscribe page, through its "android" bridge, and the agreement
 * links. The page's script is played by calling the bridge object the page
 * would see; a page load is played by calling the web view's client as the WebView does.
 */
public class WebPageTest extends AccountPagesBase {

    @Test
    public void deleteButtonOpensUnsubscribePageWhoseBridgeDeletesThenLogsOut() throws Exception {
        String uid = logInAsGuest();
        openAccountCenter();
        // In this flow btn_logout opens the unsubscribe page rather than logging out straight
        // away.
        click("btn_logout");
        assertTrue(page() instanceof WebViewFragment);
        WebView web = find("webview");
        assertEquals(server.baseUrl() + "/unsubscribe", shadowOf(web).getLastLoadedUrl());
        WebViewFragment.WebAppInterface bridge = loaded(web);

        bridge.cancel_confirm();
        // The answer comes only after a round trip to the server, so it is polled for rather than
        // read at once.
        waitFor("the page's cancel_res", () -> shadowOf(web).getLastEvaluatedJavascript() != null);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The result reaches the page as a JSON object quoted as the string argument of
        // cancel_res, and account_state 1 must be in it.
        assertTrue(js, js.startsWith("javascript:cancel_res('{") && js.contains("\"account_state\":1"));
        // The server's records are read under its own lock, as they are written while it answers
        // requests.
        synchronized (server) {
            assertEquals(1, server.accountByUid(uid).accountState);
        }

        bridge.page_finish("{\"done\":1}");
        idle();
        // The logout must be the last thing the game received.
        assertEquals("NativeAgent.OnLogOut(0)", game().get(game().size() - 1));
        assertTrue(page() instanceof MainLoginFragment);
        assertNull(LoginManager.getInstance().getLastLoginInfo());
    }

    @Test
    public void bridgeIgnoresPagesOfAnotherOriginAndPageFinishGoesBack() throws Exception {
        logInAsGuest();
        openAccountCenter();
        click("btn_logout");
        WebView web = find("webview");
        WebViewFragment.WebAppInterface bridge = loaded(web);
        int port = server.port();
        // Each URL differs from the loaded page in one part only: the scheme, the host or the
        // port.
        for (String other : new String[]{"https://127.0.0.1:" + port + "/unsubscribe",
                "http://evil.example:" + port + "/unsubscribe", "http://127.0.0.1:" + (port + 1) + "/unsubscribe"}) {
            web.loadUrl(other);
            // Each foreign page is made the current page before the bridge is called.
            loaded(web);
            bridge.cancel_confirm();
            bridge.page_finish("{\"done\":1}");
        }
        // Absence cannot be polled for, so the test waits a fixed 300 ms to give any wrongly sent
        // request time to arrive.
        Thread.sleep(300);
        idle();
        assertTrue(server.requests("/v1/Account/unsubscribe").isEmpty());
        assertFalse(gameGot("NativeAgent.OnLogOut"));
        assertTrue(page() instanceof WebViewFragment);

        // The no-argument page_finish acts even though the last page loaded is of another origin,
        // so only the result-carrying calls are held to the origin.
        bridge.page_finish();
        assertTrue(page() instanceof AccountCenterFragment);
    }

    @Test
    public void agreementLinksOpenTheirPagesAndBackReturns() throws Exception {
        openLoginPage();
        assertTrue(page() instanceof MainLoginFragment);
        clickLink("cb_agreement", ResourceUtils.getString("user_agreement"));
        assertTrue(page() instanceof WebViewFragment);
        assertEquals(ResourceUtils.getString("url_user_agreement"), shadowOf((WebView) find("webview")).getLastLoadedUrl());
        click("btn_back");
        assertTrue(page() instanceof MainLoginFragment);

        clickLink("cb_agreement", ResourceUtils.getString("privacy_policy"));
        assertEquals(ResourceUtils.getString("url_privacy_policy"), shadowOf((WebView) find("webview")).getLastLoadedUrl());
        // The system back key must leave the page just as btn_back does.
        pressBack();
        assertTrue(page() instanceof MainLoginFragment);
    }

    /** The page the web view was last told to load has loaded; returns the bridge its script sees. */
    private static WebViewFragment.WebAppInterface loaded(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        // Started then finished, in the order a WebView calls them, with the URL it was last told
        // to load.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
        // The object the fragment registered under "android", the name the page's script uses.
        return (WebViewFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("android");
    }
}
