package com.hy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;
import com.cocos.game.AppTestBase;
import com.cocos.game.MainAgent;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, as Android starts the app: the launcher leads to the game activity, MainAgent's init
 * is answered by the server stand-in, and the game script's part is played through Accessor's
 * statics. Prints what reached the game and the SDK callback codes.
 */
public class StartTest extends AppTestBase {
    @Test
    public void launcherLeadsToTheGameWhoseAgentInitsAndLogsIn() throws Exception {
        AppActivity game = launchGame();
        assertTrue(MainActivity.Get() == game);
        MainAgent agent = (MainAgent) Accessor.Singleton();
        waitFor("init answered by the server", () -> initState(agent));
        System.out.println("[sdk] callback 1 (INIT_SUCCESS) from " + server.requests("/v1/AppSdk/init").size() + " init request(s)");

        List<Integer> codes = new ArrayList<>();
        HYSdkCallBack agentCallBack = HYData.getInstance().getSdkCallBack();
        HYData.getInstance().setSdkCallBack((code, msg) -> {
            System.out.println("[sdk] callback " + code);
            codes.add(code);
            agentCallBack.callback(code, msg);
        });

        assertTrue(Accessor.Init());
        Accessor.SetUserInfo("{\"serverId\":7,\"serverName\":\"S7\",\"roleId\":42,\"roleName\":\"Hero\",\"level\":3}");
        Accessor.Login();
        waitFor("the game's OnLogin", () -> gameGot("NativeAgent.OnLogin("));
        Accessor.Behaveious("{\"type\":\"RoleLogin\",\"param\":[]}");
        waitFor("the RoleLogin report", () -> !server.reportsOf("RoleLogin").isEmpty());

        assertEquals(List.of(2), codes);
        String uid = HYUtils().hyLoginResult.getD().getUid();
        assertTrue(game().get(0).contains("\\\"uid\\\":\\\"" + uid + "\\\""));
        System.out.println("[start] what reached the game:");
        game().forEach(call -> System.out.println("  " + call));
    }

    private static com.hy.sdk.inner.HYUtils HYUtils() {
        return com.hy.sdk.inner.HYUtils.getInstance();
    }

    private static boolean initState(MainAgent agent) {
        try {
            Field field = MainAgent.class.getDeclaredField("initState");
            field.setAccessible(true);
            return field.getBoolean(agent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
