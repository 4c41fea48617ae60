/*
 * Checks third-party sign-in: the Google account from the Credential Manager, a Facebook sign-in
 * answered as an activity result at the login page's activity, and Huawei through a module handed
 * to LoginManager. A provider's answer is expected to produce a login request whose third_token is
 * the provider's token. It must also create a server account keyed as provider_ plus the
 * provider's id, and reach the game's OnLogin. A failed or cancelled sign-in instead shows its
 * message in a toast, sends nothing and leaves the page open.
 */
package com.hy.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.credentials.CredentialManager;

import com.hy.sdk.HYData;
import com.hy.sdk.core.interf.ILoginModule;
import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.inner.HYSdkInnerCallBack;
import com.hy.sdk.ui.fragment.MainLoginFragment;
import com.pellalix.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Google, Facebook and Huawei sign-in: the provider's answer goes through
 * the SDK's inner callback to a thirdLogin at the server stand-in and on to the game's OnLogin.
 */
public class ThirdPartyLoginTest extends LoginPageTestBase {

    private MainLoginFragment openMainPage() throws Exception {
        // quick_stat 0 is set before startGame so the page opens instead of a silent guest login.
        server.setSwitch("quick_stat", 0);
        startGame();
        loginFromGameOpensPage();
        return current(MainLoginFragment.class);
    }

    /** The Credential Manager's Google account signs in and the game gets OnLogin for that Google account. */
    @Test
    public void googleLoginReachesTheGame() throws Exception {
        // The Google account is set before the page opens; its id g-4711 gives the server account
        // the key google_g-4711.
        CredentialManager.setGoogleAccount("g-4711", "Ann G", "google-id-token");
        MainLoginFragment main = openMainPage();
        click(main, "btn_google_login");
        waitForOnLogin("the Google login", 1);
        assertEquals(server.account("google_g-4711").uid, uid());
        // The Credential Manager's id token is sent as third_token.
        assertEquals("google-id-token", logins().get(0).get("third_token"));
        assertPageClosed();
    }

    /** The Facebook sign-in answered at the wrapper activity reaches the game; the buttons follow init's switches. */
    @Test
    public void facebookLoginReachesTheGame() throws Exception {
        // With google_login_open at 0, the Google button is INVISIBLE and the Facebook button is
        // shown.
        server.setSwitch("google_login_open", 0);
        MainLoginFragment main = openMainPage();
        assertEquals(View.VISIBLE, view(main, "btn_facebook_login").getVisibility());
        assertEquals(View.INVISIBLE, view(main, "btn_google_login").getVisibility());

        click(main, "btn_facebook_login");
        // An OK result carries the Facebook user id and access token as extras; the server account
        // is keyed facebook_ followed by that id.
        answerFacebook(Activity.RESULT_OK, new Intent()
                .putExtra(com.facebook.login.LoginManager.EXTRA_USER_ID, "fb-815")
                .putExtra(com.facebook.login.LoginManager.EXTRA_ACCESS_TOKEN, "fb-access-token"));
        waitForOnLogin("the Facebook login", 1);
        assertEquals(server.account("facebook_fb-815").uid, uid());
        assertEquals("fb-access-token", logins().get(0).get("third_token"));
        // No profile name is known yet, so the account is named by its Facebook id.
        assertEquals("fb-815", server.account("facebook_fb-815").accountName);
        assertPageClosed();
    }

    /** No Google account, or a cancelled Facebook sign-in: the message is shown and the page stays. */
    @Test
    public void failedSignInsShowTheirMessageAndThePageStays() throws Exception {
        MainLoginFragment main = openMainPage();
        // No Google account was set, so the Credential Manager's error text appears in the toast.
        click(main, "btn_google_login");
        waitFor("the Google error", () -> toast() != null && toast().contains("No credentials available"));

        allowNextClick();
        click(main, "btn_facebook_login");
        answerFacebook(Activity.RESULT_CANCELED, null);
        waitFor("the Facebook cancel", () -> "Cancel".equals(toast()));

        // Neither failure sent a login or reached the game.
        assertTrue(logins().isEmpty());
        assertTrue(game().isEmpty());
        assertFalse(page.get().isFinishing());
        assertTrue(current() instanceof MainLoginFragment);
    }

    /** Without a handler huaweiLogin answers "No Huawei"; a handed-in module's 505 logs the account in. */
    @Test
    public void huaweiLoginThroughAHandedInModule() throws Exception {
        startGame();
        List<String> results = new ArrayList<>();
        LoginManager.LoginCallback callback = new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(Object loginResult) {
                results.add("success");
            }

            @Override
            public void onError(String error) {
                results.add(error);
            }
        };
        // With HuaweiLoginHandler not set, huaweiLogin calls onError with No Huawei before
        // returning.
        LoginManager.getInstance().huaweiLogin("login", callback);
        assertEquals(List.of("No Huawei"), results);

        List<Activity> signInFrom = new ArrayList<>();
        // The handed-in module answers the sign-in at once by passing a Huawei success JSON to the
        // SDK's inner callback; that must log in the account huawei_hw-99.
        LoginManager.HuaweiLoginHandler = new ILoginModule() {
            @Override
            public void init() {
            }

            @Override
            public void login(Activity activity) {
                signInFrom.add(activity);
                try {
                    HYData.getInstance().getSdkInnerCallBack().callback(HYSdkInnerCallBack.INNER_HUAWEI_LOGIN_SUC_CALLBACK,
                            new JSONObject().put("loginType", "huawei").put("third_uid", "hw-99")
                                    .put("user_name", "Hua").put("third_token", "hw-token").toString());
                } catch (org.json.JSONException e) {
                    // JSONException is a checked exception, so it is rethrown as an AssertionError
                    // to fail the test.
                    throw new AssertionError(e);
                }
            }

            @Override
            public void logout() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }
        };
        LoginManager.getInstance().huaweiLogin("login", callback);
        waitForOnLogin("the Huawei login", 1);
        // The callback got success after the earlier error.
        assertEquals(List.of("No Huawei", "success"), results);
        assertEquals(server.account("huawei_hw-99").uid, uid());
        // login was called once, with the activity that MainActivity.Get() returns.
        assertEquals("signed in from the running activity", List.of(MainActivity.Get()), signInFrom);
    }

    /** Answers the Facebook sign-in intent at the activity that started it for result: the login page's. */
    private void answerFacebook(int resultCode, Intent data) {
        // The Facebook sign-in was started for result from the login page's activity, so the
        // answer is delivered there.
        ShadowActivity wrapper = shadowOf(page.get());
        ShadowActivity.IntentForResult signIn = wrapper.getNextStartedActivityForResult();
        // Confirms the pending intent is the Facebook sign-in before answering it.
        assertEquals(com.facebook.login.LoginManager.ACTION_SIGN_IN, signIn.intent.getAction());
        wrapper.receiveResult(signIn.intent, resultCode, data);
        // Runs the looper so the result is handled before the caller checks.
        idle();
    }
}
