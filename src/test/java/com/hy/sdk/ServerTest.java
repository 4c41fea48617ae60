/*
 * Checks the SDK's server layer without the game pages. A finished init stores a request token;
 * guest login goes through LoginManager and reports to the callback registered on HYData; the temp
 * uid falls back to a hash of the device data; and HttpRequestImpl's GET sends encoded, signed
 * params. The tests wait on HYUtils state or on collected answers, because the replies come back
 * off the test thread. The last test replaces the server with one that signs with another key, to
 * see init refused.
 */
package com.hy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.cocos.game.AppTestBase;
import com.hy.sdk.bean.HYLoginResult;
import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.core.net.HttpRequestImpl;
import com.hy.sdk.core.net.IHttpRequest;
import com.hy.sdk.inner.HYInterface;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.server.HYServerStub;
import com.hy.sdk.utils.HYSdkConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK against the server stand-in: the signed init and a guest login, with the temp uid and
 * the signed GET that the SDK's requests rest on.
 */
public class ServerTest extends AppTestBase {
    @Test
    public void guestLoginBringsTheServersUidToTheSdkCallback() throws Exception {
        launchGame();
        // A non-empty request_token marks init as done, and login waits for it.
        waitFor("init", () -> !HYUtils.getInstance().request_token.isEmpty());
        List<Object> logins = new ArrayList<>();
        // The callback receives the login result as msg, and only LOGIN_SUCCESS answers are kept.
        HYData.getInstance().setSdkCallBack((code, msg) -> {
            if (code == HYSdkCallBack.LOGIN_SUCCESS) logins.add(msg);
        });

        LoginManager.getInstance().guestLogin(false, null);
        waitFor("code 2", () -> !logins.isEmpty());

        HYLoginResult.DDTO d = ((HYLoginResult) logins.get(0)).getD();
        HYServerStub.Account account = server.accountByUid(d.getUid());
        // The server stored the temp uid the SDK sent, which ties the account to this device's id.
        assertEquals(HYUtils.getInstance().getTempUid(), account.tmpUid);
        // Account type 0 and isNew 1 mark a freshly made guest account.
        assertEquals(0, d.getAccountType());
        assertEquals(1, d.getIsNew());
    }

    @Test
    public void withoutAnAndroidIdTheTempUidComesFromTheDeviceData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The system setting and the value HYUtils cached are both blanked, and the stored
        // temp_uid is removed, so getTempUid has to compute the uid again from the device data.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        set("com.hy.sdk.inner.HYUtils", HYUtils.getInstance(), "android_id", "");
        HYData.getInstance().getHYCommon().getSharedPreferences().edit().remove("temp_uid").commit();
        // The expected uid is the MD5 hex of generateDeviceId's result.
        assertEquals(HYUtils.getInstance().getMD5Hex(HYUtils.generateDeviceId(app)), HYUtils.getInstance().getTempUid());
    }

    @Test
    public void getSendsItsParamsUrlEncodedAndSigned() throws Exception {
        // Port 0 lets the system pick a free loopback port, so this server cannot clash with the
        // SDK's server.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> queries = new CopyOnWriteArrayList<>();
        // The raw query is kept undecoded, so the test can see that the SDK did the encoding.
        http.createContext("/q", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            // The length 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        http.start();
        try {
            // The values hold &, = and a non-ASCII letter. Sent unencoded, & and = would split the
            // query into the wrong pairs.
            Map<String, Object> params = new HashMap<>(Map.of("name", "Ann & Bo=1", "city", "Zürich"));
            // The sign is computed here from the same params and secret key, so it can be compared
            // with the one the SDK sends.
            String sign = HYUtils.getInstance().getParamsSign(params, HYSdkConfig.getConfigByKey("secretKey"));
            List<String> answers = new CopyOnWriteArrayList<>();
            HttpRequestImpl.getInstance().get("http://127.0.0.1:" + http.getAddress().getPort() + "/q", params, new IHttpRequest.Callback() {
                @Override
                public void onSuccess(String result) {
                    answers.add(result);
                }

                @Override
                public void onError(String errorMsg) {
                    answers.add("error " + errorMsg);
                }
            });
            waitFor("the answer", () -> !answers.isEmpty());
            assertEquals("ok", answers.get(0));
            Map<String, String> got = new HashMap<>();
            // Splitting with limit 2 keeps any = inside a value, and decoding as UTF-8 gives back
            // ü.
            for (String pair : queries.get(0).split("&")) {
                String[] kv = pair.split("=", 2);
                got.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            // The query must hold exactly the two params plus sign, and nothing else.
            assertEquals(Map.of("name", "Ann & Bo=1", "city", "Zürich", "sign", sign), got);
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void initSignedWithAnotherKeyIsRefused() throws Exception {
        // The new server takes the port from serverUrl, so the SDK still reaches it, but it signs
        // with another key.
        server.stop();
        server = HYServerStub.start(Uri.parse(HYSdkConfig.getConfigByKey("serverUrl")).getPort(), "another-key");
        List<Integer> codes = new ArrayList<>();
        HYInterface.getInstance().initSDK(RuntimeEnvironment.getApplication(), (code, msg) -> codes.add(code));
        waitFor("the init answer", () -> !codes.isEmpty());

        // The only answer is -110, and no token is kept for later requests.
        assertEquals(List.of(-110), codes);
        assertTrue(HYUtils.getInstance().request_token.isEmpty());
    }
}
