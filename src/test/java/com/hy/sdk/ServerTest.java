package com.hy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.cocos.game.AppTestBase;
import com.hy.sdk.bean.HYLoginResult;
import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.inner.HYInterface;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.server.HYServerStub;
import com.hy.sdk.utils.HYSdkConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK against the server stand-in: the signed init and a guest login.
 */
public class ServerTest extends AppTestBase {
    @Test
    public void guestLoginBringsTheServersUidToTheSdkCallback() throws Exception {
        launchGame();
        waitFor("init", () -> !HYUtils.getInstance().request_token.isEmpty());
        List<Object> logins = new ArrayList<>();
        HYData.getInstance().setSdkCallBack((code, msg) -> {
            if (code == HYSdkCallBack.LOGIN_SUCCESS) logins.add(msg);
        });

        LoginManager.getInstance().guestLogin(false, null);
        waitFor("code 2", () -> !logins.isEmpty());

        HYLoginResult.ddto d = ((HYLoginResult) logins.get(0)).getD();
        HYServerStub.Account account = server.accountByUid(d.getUid());
        assertEquals(HYUtils.getInstance().getTempUid(), account.tmpUid);
        assertEquals(0, d.getAccountType());
        assertEquals(1, d.getIsNew());
    }

    @Test
    public void initSignedWithAnotherKeyIsRefused() throws Exception {
        server.stop();
        server = HYServerStub.start(Uri.parse(HYSdkConfig.getConfigByKey("serverUrl")).getPort(), "another-key");
        List<Integer> codes = new ArrayList<>();
        HYInterface.getInstance().initSDK(RuntimeEnvironment.getApplication(), (code, msg) -> codes.add(code));
        waitFor("the init answer", () -> !codes.isEmpty());

        assertEquals(List.of(-110), codes);
        assertTrue(HYUtils.getInstance().request_token.isEmpty());
    }
}
