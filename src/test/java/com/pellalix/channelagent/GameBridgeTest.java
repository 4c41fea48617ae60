/*
 * Tests drive the game bridge by calling Accessor's static methods as the game script would, then
 * check what reached the game, the events logged with AppsFlyer, the reports on the log server,
 * dialogs, started intents and scheduled work. Log-server reports arrive asynchronously and may
 * include reports from earlier tests, so they are polled for with waitFor and narrowed to this
 * device by its AppsFlyer ID. Private fields of HYCommon, MainAgent, HYData and MaxAdUtils are
 * read and replaced by name through reflection, so renaming those fields breaks these tests.
 * Accessor.Init is what lets back presses reach the game, so most tests call it before acting.
 */
package com.pellalix.channelagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.appsflyer.AppsFlyerLib;
import com.cocos.game.AppActivity;
import com.cocos.game.AppTestBase;
import com.cocos.game.MainAgent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hy.sdk.HYCommon;
import com.hy.sdk.HYData;
import com.hy.sdk.HYSdkCallBack;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.server.HYServerStub.Report;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The game bridge, played from the Accessor statics the game script calls, through
 * MainAgent and the SDK, to what reaches the game, the log server stand-in and the device.
 */
public class GameBridgeTest extends AppTestBase {
    /**
     * Role fields that reappear elsewhere: roleId 9042 becomes role_id "9042", serverId 7 becomes
     * server_id "7", and level 3 becomes both level "3" and the AppsFlyer event roleLevel3.
     */
    private static final String USER = "{\"serverId\":7,\"serverName\":\"S7\",\"roleId\":9042,\"roleName\":\"Hero\",\"level\":3}";
    /**
     * The reward message must carry this text back unchanged as its msg.
     */
    private static final String AD = "{\"cfg_ad\":{\"ad_flag\":\"daily_chest\",\"ad_name\":\"chest\"},\"param\":5}";

    @After
    public void resetInseid() {
        // inseid is static and one test sets it to 12; resetting it keeps later tests in the same
        // JVM from reading that value.
        Accessor.inseid = 0;
    }

    // ---- what the game asks for ----

    @Test
    public void roleEventsAreTrackedReportedAndRoleLoginSchedulesTheOnlineReport() throws Exception {
        launchGame();
        Accessor.SetUserInfo(USER);
        for (String type : new String[]{"RoleLogin", "CreatRole", "EnterServer", "LevelUp"}) {
            Accessor.Behaveious(behaveious(type));
        }
        // The order follows the loop: RoleLogin logs event_enterGame, CreatRole event_createRole,
        // EnterServer event_selectServer and LevelUp roleLevel3; the filter drops any other events
        // the app logs.
        assertEquals(List.of("event_enterGame", "event_createRole", "event_selectServer", "roleLevel3"),
                appsFlyerNames().stream().filter(n -> n.startsWith("event_") || n.startsWith("roleLevel")).toList());
        // The spelling CreatRole from the game arrives at the server as the report type
        // CreateRole.
        waitFor("RoleLogin and CreateRole reports", () -> mine("RoleLogin").size() == 1 && mine("CreateRole").size() == 1);
        Map<String, String> role = mine("RoleLogin").get(0);
        assertEquals(List.of("9042", "Hero", "7", "3"), List.of(role.get("role_id"), role.get("role_name"), role.get("server_id"), role.get("level")));

        // Scheduled three minutes ahead; run now, it reports 180 seconds and comes again in three minutes.
        HYCommon common = HYData.getInstance().getHYCommon();
        // Read before it runs, as the scheduled online report lives only in this private field.
        ScheduledFuture<?> report = get(HYCommon.class, common, "reportFuture");
        assertMinutesAhead(3, report);
        ((Runnable) report).run();
        waitFor("GameOnlineTime report", () -> mine("GameOnlineTime").size() == 1);
        // The report says 180 although it ran at once, so the seconds sent are the three-minute
        // interval, not measured play time.
        assertEquals(List.of("180", "9042"), List.of(mine("GameOnlineTime").get(0).get("seconds"), mine("GameOnlineTime").get(0).get("role_id")));
        assertMinutesAhead(3, report);
    }

    @Test
    public void customEventIsTrackedWithItsParamsAndGameVersionIsSentAsGameVersion() throws Exception {
        launchGame();
        // Waits until init has turned log reporting on before sending the event whose AFReport it
        // checks.
        waitFor("init (af_log_stat 1)", () -> HYUtils.getInstance().isOpenLogReport);
        Accessor.Init();
        // GameVersion is taken out of the param list: AppsFlyer gets only gift, and the version
        // goes to the log server as game_version.
        Accessor.Behaveious("{\"type\":\"gift_claimed\",\"param\":[{\"k\":\"gift\",\"v\":\"g1\"},{\"k\":\"GameVersion\",\"v\":\"2.3.4\"}]}");
        AppsFlyerLib.LoggedEvent event = onlyAppsFlyer("gift_claimed");
        assertEquals(Map.of("gift", "g1"), event.values);
        waitFor("AFReport gift_claimed", () -> afReport("gift_claimed") != null);
        assertEquals("2.3.4", afReport("gift_claimed").get("game_version"));

        Accessor.Behaveious("{\"type\":\"gift_opened\",\"param\":[{\"k\":\"GameVersion\",\"v\":\"\"}]}");
        waitFor("AFReport gift_opened", () -> afReport("gift_opened") != null);
        // An empty GameVersion yields 1.0.0 in the report instead of an empty value.
        assertEquals("1.0.0", afReport("gift_opened").get("game_version"));
    }

    @Test
    public void rewardedAdWatchedToTheEndRewardsTheGame() throws Exception {
        launchGame();
        waitFor("the ad unit loaded after ad init (code 7)", () -> adReports("AD_LOAD").size() == 1);
        assertEquals("YOUR_AD_UNIT_ID", adReports("AD_LOAD").get(0).get("ad_id"));
        Accessor.Init();
        // Recording starts after Init, so only codes raised from the Advert call on are kept.
        List<Integer> codes = recordCodes();

        Accessor.Advert(AD);
        waitFor("the game's reward", () -> gameGot("NativeAgent.Message(\"wx_advert-e\""));
        // Exactly one thing reached the game since Init: the reward, quoting AD back.
        assertEquals(List.of(message("wx_advert-e", AD)), game());
        assertTrue(codes.contains(9));
        waitFor("AD_SHOW and AD_COMPLETE", () -> adReports("AD_SHOW").size() == 1 && adReports("AD_COMPLETE").size() == 1);
    }

    @Test
    public void gameMessagesShowTipsRestartOpenUrlsAndTheLoadingTip() throws Exception {
        AppActivity game = launchGame();
        Accessor.Init();
        String tip = "{\"ID\":\"tip-1\",\"title\":\"Title\",\"msg\":\"Body\",\"textConfirm\":\"Yes\",\"textCencel\":\"No\"}";
        Accessor.OnMessage(gameMessage("ShowTip", tip));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's title and message come from the tip's title and msg fields.
        assertEquals(List.of("Title", "Body"), List.of(shadowOf(dialog).getTitle().toString(), shadowOf(dialog).getMessage().toString()));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Accessor.OnMessage(gameMessage("ShowTip", tip));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // The tip's ID comes back with either answer: ShowTipConfirm for the positive button,
        // ShowTipCencel for the negative one.
        assertEquals(List.of(message("ShowTipConfirm", "tip-1"), message("ShowTipCencel", "tip-1")), game());

        Accessor.OnMessage(gameMessage("setProTipText2", "{\"text\":\"Loading 42%\"}"));
        View pbTip = game.findViewById(R.id.pb_tip);
        assertEquals("Loading 42%", ((android.widget.TextView) pbTip).getText().toString());
        // Setting the text also shows the tip, and LoadComplete hides it again.
        assertTrue(pbTip.isShown());
        Accessor.LoadComplete();
        assertFalse(pbTip.isShown());

        Accessor.OnMessage(gameMessage("OpenUrl", "https://example.com/news"));
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // OpenUrl hands the link to the system as an ACTION_VIEW intent.
        assertEquals(Uri.parse("https://example.com/news"), view.getData());

        Accessor.OnMessage(gameMessage("reStartGame", "Restart now?"));
        // For reStartGame the msg becomes the dialog title.
        assertEquals("Restart now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertRestarted(game);

        // Forgets the kill recorded by the first restart, so the next check proves the no-tip path
        // kills the process on its own, with no dialog.
        ShadowProcess.clearKilledProcesses();
        Accessor.OnMessage(gameMessage("reStartGameNoTip", ""));
        assertRestarted(game);
    }

    @Test
    public void backThenBackWithin800msAsksToExit() {
        AppActivity game = launchGame();
        Accessor.Init();
        game.onBackPressed();
        game.onBackPressed();
        // The second press inside the 800 ms window asks the game to show its exit tip and does
        // not finish the activity.
        assertEquals(List.of(message("backPressed", ""), message("exitGameTip", "")), game());
        assertFalse(game.isFinishing());
    }

    @Test
    public void copyTextAudioAndPackageData() {
        AppActivity game = launchGame();
        Accessor.CopyText("invite-7QX");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-7QX", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Accessor.SetAudio(true);
        // SetAudio reaches the game with no Init in this test, so the Init rule checked in
        // gameMessageRules holds for back presses but not for this call.
        assertEquals(List.of("NativeAgent.SetAudio(true)"), game());

        Accessor.inseid = 12;
        JsonObject pkg = JsonParser.parseString(Accessor.GetPkgDataJson()).getAsJsonObject();
        assertEquals(Locale.getDefault().toString(), pkg.get("language").getAsString());
        assertEquals(game.getPackageName(), pkg.get("applicationId").getAsString());
        // GetPkgDataJson reads the current static inseid, here the 12 just set.
        assertEquals(12, pkg.get("inseid").getAsInt());
        assertEquals("1001", pkg.get("spid").getAsString());
        assertEquals("google", pkg.get("pkg").getAsString());
    }

    @Test
    public void leavingTheGameStopsTheOnlineReportAndTheLoginPoll() throws Exception {
        AppActivity game = launchGame();
        Accessor.Init();
        Accessor.SetUserInfo(USER);
        Accessor.Behaveious(behaveious("RoleLogin"));
        HYCommon common = HYData.getInstance().getHYCommon();
        // The fields are fetched before the activity is destroyed, as destroying it sets
        // reportFuture to null.
        ScheduledFuture<?> report = get(HYCommon.class, common, "reportFuture");
        ExecutorService scheduler = get(HYCommon.class, common, "scheduler");
        MainAgent agent = (MainAgent) Accessor.Singleton();
        Handler handler = get(MainAgent.class, agent, "handler");
        Accessor.Login();
        Runnable poll = get(MainAgent.class, agent, "runnable");
        // Login starts a poll posted on MainAgent's handler.
        assertTrue(handler.hasCallbacks(poll));

        // Destroying the game activity must stop both kinds of background work: the scheduler and
        // its report, and the handler's poll.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(game);
        assertTrue(report.isCancelled());
        assertNull(get(HYCommon.class, common, "reportFuture"));
        assertTrue(scheduler.isShutdown());
        assertFalse(handler.hasCallbacks(poll));
    }

    // ---- rules and error paths ----

    @Test
    public void showingWhileTheAdIsOnScreenFailsWithMinus9AndAdShowFail() throws Exception {
        launchGame();
        waitFor("the ad unit loaded", () -> adReports("AD_LOAD").size() == 1);
        Accessor.Init();
        List<Integer> codes = recordCodes();
        Accessor.Advert(AD);
        // Runs main-thread tasks one by one until the rewarded ad stops being ready, i.e. it is on
        // screen, so the second Advert lands while it is shown.
        while (adReady()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Accessor.Advert(AD);
        // The second request fails with callback code -9 and an AD_SHOW_FAIL report, yet the first
        // ad still rewards the game once.
        waitFor("AD_SHOW_FAIL", () -> adReports("AD_SHOW_FAIL").size() == 1 && codes.contains(-9));
        waitFor("the first ad's reward", () -> gameGot("NativeAgent.Message(\"wx_advert-e\""));
        assertEquals(List.of(message("wx_advert-e", AD)), game());
    }

    @Test
    public void roleRules() throws Exception {
        launchGame();
        Accessor.SetUserInfo(USER);
        Accessor.Behaveious(behaveious("RoleLogin"));
        HYCommon common = HYData.getInstance().getHYCommon();
        ScheduledFuture<?> first = get(HYCommon.class, common, "reportFuture");
        // A second role login replaces the online report instead of adding one.
        Accessor.Behaveious(behaveious("RoleLogin"));
        assertTrue(first.isCancelled());
        assertFalse(((ScheduledFuture<?>) get(HYCommon.class, common, "reportFuture")).isCancelled());
        // EnterServer and LevelUp are only tracked: RoleLogin and CreateRole alone reach the log server.
        Accessor.Behaveious(behaveious("EnterServer"));
        Accessor.Behaveious(behaveious("LevelUp"));
        Accessor.Behaveious(behaveious("CreatRole"));
        waitFor("CreateRole report", () -> mine("CreateRole").size() == 1);
        // Only this device's reports count, and ad and AppsFlyer reports are dropped; the second
        // RoleLogin is expected to report again, not only to replace the timer.
        assertEquals(List.of("RoleLogin", "RoleLogin", "CreateRole"), server.reports().stream().filter(r -> isMine(r.data()))
                .map(Report::eventType).filter(t -> !t.equals("AFReport") && !t.equals("AdUnitReport")).toList());
    }

    @Test
    public void backRules() throws Exception {
        AppActivity game = launchGame();
        Accessor.Init();
        // A press after the 800 ms window is a new first press.
        set(Accessor.class.getName(), null, "_onExitTime", System.currentTimeMillis() - 900);
        game.onBackPressed();
        // After the exit tip the window is closed: the next press is a first press again.
        game.onBackPressed();
        game.onBackPressed();
        assertEquals(List.of(message("backPressed", ""), message("exitGameTip", ""), message("backPressed", "")), game());
    }

    @Test
    public void gameMessageRules() throws Exception {
        AppActivity game = launchGame();
        // Nothing reaches the game before Accessor.Init.
        game.onBackPressed();
        // Without Accessor.Init the back press sends nothing to the game.
        assertTrue(game().isEmpty());
        // A cancelled restart dialog keeps the game.
        ShadowProcess.clearKilledProcesses();
        Accessor.OnMessage(gameMessage("reStartGame", "Restart now?"));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(game.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // A link that no installed app opens leaves the game running.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Accessor.OnMessage(gameMessage("OpenUrl", "https://example.com/news"));
        assertFalse(game.isFinishing());
    }

    // ---- helpers ----

    private static String behaveious(String type) {
        return "{\"type\":\"" + type + "\",\"param\":[]}";
    }

    private static String message(String type, String msg) {
        // Uses Accessor's own Gson, so quoting and escaping match what reaches the game;
        // message("backPressed", "") gives NativeAgent.Message("backPressed","").
        return "NativeAgent.Message(" + Accessor.gson.toJson(type) + "," + Accessor.gson.toJson(msg) + ")";
    }

    /** What the game passes to Accessor.OnMessage. */
    private static String gameMessage(String type, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        // msg is escaped as a JSON string, so a JSON text such as the ShowTip body travels nested
        // inside it.
        o.addProperty("msg", msg);
        return o.toString();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Lets the work the click posts to the main thread run before the test looks.
        idle();
    }

    private static void assertRestarted(AppActivity game) {
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
        // A new-task flag is expected on the restart intent, besides the finish and the process
        // kill checked below.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void assertMinutesAhead(int minutes, ScheduledFuture<?> future) {
        long seconds = future.getDelay(TimeUnit.SECONDS);
        // With minutes 3 the delay must fall in 171 to 180 whole seconds: up to ten seconds may
        // have passed since the report was scheduled.
        assertTrue("delay " + seconds + " s", seconds > minutes * 60 - 10 && seconds <= minutes * 60);
    }

    private static List<String> appsFlyerNames() {
        return AppsFlyerLib.loggedEvents().stream().map(e -> e.name).toList();
    }

    private static AppsFlyerLib.LoggedEvent onlyAppsFlyer(String name) {
        // Fails unless exactly one event of that name was logged.
        List<AppsFlyerLib.LoggedEvent> events = AppsFlyerLib.loggedEvents().stream().filter(e -> e.name.equals(name)).toList();
        assertEquals(1, events.size());
        return events.get(0);
    }

    /** The reports of this test's device (a report still in flight when another test ended may reach this server). */
    private List<Map<String, String>> mine(String eventType) {
        return server.reportsOf(eventType).stream().map(Report::data).filter(GameBridgeTest::isMine).toList();
    }

    private static boolean isMine(Map<String, String> data) {
        // A report with no afid gives false here, so it is never counted as this test's.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeEnvironment.getApplication()).equals(data.get("afid"));
    }

    private Map<String, String> afReport(String event) {
        // Null until the report arrives, which is what the waitFor calls poll on.
        return mine("AFReport").stream().filter(d -> event.equals(d.get("event"))).findFirst().orElse(null);
    }

    private List<Map<String, String>> adReports(String event) {
        return mine("AdUnitReport").stream().filter(d -> event.equals(d.get("event"))).toList();
    }

    /** Records the SDK callback codes from now on, still passing each to MainAgent. */
    private static List<Integer> recordCodes() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // The callback in place now is kept and still called, so MainAgent keeps getting every
        // code; the tests install this after Accessor.Init.
        HYSdkCallBack agent = get(HYData.class, HYData.getInstance(), "sdkCallBack");
        set(HYData.class.getName(), HYData.getInstance(), "sdkCallBack", (HYSdkCallBack) (code, msg) -> {
            codes.add(code);
            agent.callback(code, msg);
        });
        return codes;
    }

    private static boolean adReady() {
        try {
            Object ad = get(com.hy.sdk.ad.MaxAdUtils.class, HYData.getInstance().getHyMaxAdUtils(), "rewardedAd");
            return ((com.applovin.mediation.ads.MaxRewardedAd) ad).isReady();
        } catch (Exception e) {
            // Wrapped as an AssertionError because this runs inside a loop condition, which cannot
            // throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Class<?> type, Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared by type itself, so the class that declares
        // the field must be passed, not a subclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked: a wrong expected type fails only where the caller uses the value,
        // with a ClassCastException.
        return (T) field.get(target);
    }
}
