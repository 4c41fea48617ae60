/*
 * Runs the start the way a device would. startGame goes from the launcher to AppActivity, which
 * MainActivity.Get must then return, and the init finishes before the game script calls in. The
 * test sets the role info, calls Login and waits for OnLogin, then sends a RoleLogin behaviour and
 * waits for its report, because each answer comes back asynchronously. The printed lines are only
 * for reading the run; the assertions decide the result.
 */
package com.hy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;
import com.cocos.game.AppTestBase;
import com.hy.sdk.inner.HYUtils;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;

import org.junit.Test;

import java.util.List;

/**
 * The start, as Android starts the app: the launcher leads to the game activity, MainAgent's init
 * is answered by the server stand-in, and the game script's part is played through Accessor's
 * statics. Prints what reached the game and the SDK callback codes.
 */
public class StartTest extends AppTestBase {
    @Test
    public void launcherLeadsToTheGameWhoseAgentInitsAndLogsIn() throws Exception {
        AppActivity game = startGame();
        assertTrue(MainActivity.Get() == game);
        System.out.println("[sdk] callback 1 (INIT_SUCCESS) from " + server.requests("/v1/AppSdk/init").size() + " init request(s)");
        // Codes are recorded only from this point, after init, so the list should hold just 2,
        // from the login.
        List<Integer> codes = recordSdkCodes();

        Accessor.SetUserInfo("{\"serverId\":7,\"serverName\":\"S7\",\"roleId\":42,\"roleName\":\"Hero\",\"level\":3}");
        Accessor.Login();
        waitFor("the game's OnLogin", () -> gameGot("NativeAgent.OnLogin("));
        Accessor.Behaveious("{\"type\":\"RoleLogin\",\"param\":[]}");
        waitFor("the RoleLogin report", () -> !server.reportsOf("RoleLogin").isEmpty());

        codes.forEach(code -> System.out.println("[sdk] callback " + code));
        assertEquals(List.of(2), codes);
        String uid = HYUtils.getInstance().hyLoginResult.getD().getUid();
        // The game's first call is OnLogin. Its JSON argument is escaped inside the script string,
        // which is why the quotes around uid carry backslashes.
        assertTrue(game().get(0).contains("\\\"uid\\\":\\\"" + uid + "\\\""));
        System.out.println("[start] what reached the game:");
        game().forEach(call -> System.out.println("  " + call));
    }
}
