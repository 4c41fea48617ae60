/*
 * Before each test, an HYServerStub starts on the port of the configured serverUrl with the
 * configured secretKey, and the bridge and the libraries' static state are cleared. After each
 * test, the server stops and reflection writes the first values back into Accessor, MainActivity
 * and the HY SDK's singletons and flags. Subclasses launch the app with launchGame or startGame,
 * then drive it and observe it through waitFor, idle, recordSdkCodes, startedFromApp and game().
 */
package com.cocos.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hy.sdk.HYData;
import com.hy.sdk.HYSdkCallBack;
import com.hy.sdk.server.HYServerStub;
import com.hy.sdk.utils.HYSdkConfig;
import com.pellalix.channelagent.Accessor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android would under Robolectric, against the server stand-in, and puts the
 * app's process-wide singletons back to their first state after each test (they outlive a test
 * in a shared JVM, where a real process would not).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new one for each test: startServer creates it and resetProcess stops it.
     */
    protected HYServerStub server;

    @Before
    public void startServer() throws Exception {
        // The port comes from the asset config's serverUrl, so the app's requests reach this
        // server, and both sides share the configured secretKey.
        server = HYServerStub.start(Uri.parse(HYSdkConfig.getConfigByKey("serverUrl")).getPort(),
                HYSdkConfig.getConfigByKey("secretKey"));
        // Resets the script bridge and each library's static state before the app starts, so a
        // test sees only its own calls.
        CocosJavascriptJavaBridge.clear();
        BillingClient.reset();
        AppLovinSdk.reset();
        AppsFlyerLib.reset();
        FirebaseAnalytics.reset();
        com.facebook.login.LoginManager.reset();
        androidx.credentials.CredentialManager.reset();
    }

    @After
    public void resetProcess() throws Exception {
        // Fields are named as they stand in each class; a renamed field fails with
        // NoSuchFieldException instead of leaving state behind.
        server.stop();
        set("com.pellalix.channelagent.Accessor", null, "s_Singleton", null);
        set("com.pellalix.channelagent.Accessor", null, "isDefault", true);
        set("com.pellalix.channelagent.Accessor", null, "gameUser", null);
        set("com.pellalix.channelagent.Accessor", null, "isDoSdkInit", false);
        set("com.pellalix.channelagent.Accessor", null, "isInit", false);
        set("com.pellalix.channelagent.Accessor", null, "isMai", false);
        set("com.pellalix.channelagent.Accessor", null, "adv", null);
        set("com.pellalix.channelagent.Accessor", null, "_onExitTime", 0L);
        set("com.pellalix.MainActivity", null, "instance", null);
        set("com.hy.sdk.HYSdkApplication", null, "activityCount", 0);
        set("com.hy.sdk.ui.fragment.WebViewFragment", null, "isRunning", false);
        set("com.hy.sdk.HYGooglePlay", null, "isPayingProcess", false);
        // The online-time report's thread would outlive the test and report into a later one.
        Field scheduler = com.hy.sdk.HYCommon.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        // Fetched through HYData.getInstance() before hyData is cleared below, so the executor
        // stopped is the one this test ran.
        Object executor = scheduler.get(com.hy.sdk.HYData.getInstance().getHYCommon());
        // shutdownNow interrupts the running report task as well as dropping queued ones.
        if (executor != null) {
            ((java.util.concurrent.ExecutorService) executor).shutdownNow();
        }
        set("com.hy.sdk.HYData", null, "hyData", null);
        set("com.hy.sdk.HYSdk", null, "isLoginShowing", false);
        // HYSdk's instance outlives the test, so its per-instance flags are reset on that same
        // object.
        Object sdk = com.hy.sdk.HYSdk.getInstance();
        for (String flag : new String[]{"isInit", "isSilentLogin", "isSilentInit", "isDebug"}) {
            set("com.hy.sdk.HYSdk", sdk, flag, false);
        }
        set("com.hy.sdk.HYSdk", sdk, "lastLoginMills", 0L);
        set("com.hy.sdk.inner.HYUtils$Create", null, "INSTANCE", newInstance("com.hy.sdk.inner.HYUtils"));
        set("com.hy.sdk.inner.HYInterface$Create", null, "INSTANCE", newInstance("com.hy.sdk.inner.HYInterface"));
        set("com.hy.sdk.track.EventTrackLogUtils", null, "INSTANCE", null);
        set("com.hy.sdk.core.login.LoginManager", null, "instance", null);
        set("com.hy.sdk.core.login.LoginManager", null, "HuaweiLoginHandler", null);
        // Runs last, so the next test starts with LoginManager's 500 ms window open.
        allowNextClick();
    }

    /** LoginManager drops a second login request within 500 ms; a test that means two lets it through. */
    protected static void allowNextClick() throws Exception {
        set("com.hy.sdk.core.login.LoginManager", null, "lastClickTime", 0L);
    }

    /** HYSdk.login skips a call within 2 s of the last one. */
    protected static void allowNextLogin() throws Exception {
        set("com.hy.sdk.HYSdk", com.hy.sdk.HYSdk.getInstance(), "lastLoginMills", 0L);
    }

    /**
     * A null target sets a static field, and an object target sets that object's own field;
     * setAccessible opens private fields.
     */
    protected static void set(String className, Object target, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object newInstance(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Runs the main looper, and waits for the server's answers, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 15 s of real time. Each round drains the main looper and then sleeps 20 ms so the
        // server's threads can answer.
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (System.nanoTime() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Checks once more after the deadline, so a condition that becomes true at the last moment
        // still passes; otherwise the failure names what.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected static void idle() {
        // Runs every task already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the main looper has due within the given time. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Launches the launcher as Android would and follows it to the game activity; MainAgent's init
     * then runs against the server stand-in.
     */
    protected AppActivity launchGame() {
        // setup() takes the launcher through create, start and resume. The intent it started then
        // builds the game activity, so AppActivity gets the same extras.
        GameActivity launcher = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(AppActivity.class, next).setup().get();
    }

    /**
     * Launches the game, waits for MainAgent's init answered by the server stand-in, then the game
     * calls Accessor.Init.
     */
    protected AppActivity startGame() throws Exception {
        AppActivity game = launchGame();
        // The cast fails unless Accessor.Singleton() is a MainAgent.
        MainAgent agent = (MainAgent) Accessor.Singleton();
        // initState is private, so it is read by reflection on every poll.
        Field initState = MainAgent.class.getDeclaredField("initState");
        initState.setAccessible(true);
        waitFor("init answered by the server", () -> {
            try {
                return initState.getBoolean(agent);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Init must report true once the agent's own init has finished.
        assertTrue(Accessor.Init());
        return game;
    }

    /** The SDK codes the game's callback gets from now on. */
    protected static List<Integer> recordSdkCodes() throws Exception {
        List<Integer> codes = new ArrayList<>();
        Method get = HYData.class.getDeclaredMethod("getSdkCallBack");
        Method put = HYData.class.getDeclaredMethod("setSdkCallBack", HYSdkCallBack.class);
        get.setAccessible(true);
        put.setAccessible(true);
        // The current callback is kept and still called after each code is recorded, so the game
        // sees every code as before.
        HYSdkCallBack agent = (HYSdkCallBack) get.invoke(HYData.getInstance());
        put.invoke(HYData.getInstance(), (HYSdkCallBack) (code, msg) -> {
            codes.add(code);
            agent.callback(code, msg);
        });
        return codes;
    }

    /** The activity the app started last from its application context, such as the SDK's login page. */
    protected static <T extends Activity> ActivityController<T> startedFromApp(Class<T> type) {
        // Each call takes the next intent started from the application context. A missing intent,
        // or one for another class, fails before any activity is built.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** What reached the game script. */
    protected static List<String> game() {
        // Each entry is one script call as text, in the order it arrived, such as
        // NativeAgent.Message("mai_check","3").
        return CocosJavascriptJavaBridge.calls();
    }

    /**
     * Matches by prefix, so gameGot("NativeAgent.OnLogin(") is true whatever the arguments.
     */
    protected static boolean gameGot(String prefix) {
        return game().stream().anyMatch(call -> call.startsWith(prefix));
    }
}
