/*
 * Follows one tracked game event from Accessor.Behaveious to the AppsFlyer and Firebase recorders,
 * to the day's event file under external files and to the log server's AFReport. It also checks
 * what happens at start: old event files are pruned, the first open is tracked once, and a bad
 * revenue or missing storage does not stop tracking. The appStart rule records what the
 * application's onCreate logged before each test body runs. Reports are filtered by this device's
 * AppsFlyer id, and the day's file is written off the test thread, so the checks on it poll with
 * waitFor.
 */
package com.hy.sdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.cocos.game.AppTestBase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hy.sdk.HYSdkApplication;
import com.hy.sdk.inner.HYUtils;
import com.pellalix.channelagent.Accessor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Where a tracked event goes (AppsFlyer, Firebase, the day's event file, the log server), the
 * old event files, and the app's first open.
 */
public class TrackingTest extends AppTestBase {
    /**
     * A behaviour message whose param list of k/v pairs becomes the event's values, here gift =
     * g1.
     */
    private static final String GIFT = "{\"type\":\"gift_claimed\",\"param\":[{\"k\":\"gift\",\"v\":\"g1\"}]}";

    /** What the application's onCreate tracked, read before AppTestBase clears the stand-ins. */
    private List<String> appsFlyerAtStart, firebaseAtStart;

    @Rule
    public final TestRule appStart = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            appsFlyerAtStart = AppsFlyerLib.loggedEvents().stream().map(e -> e.name).toList();
            firebaseAtStart = FirebaseAnalytics.loggedEvents().stream().map(e -> e.name).toList();
            base.evaluate();
        }
    };

    @Test
    public void trackedEventReachesAppsFlyerFirebaseTheDaysFileAndTheLogServer() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Files dated 5, 3, 2 and 1 days back are created before launch, so the SDK's start meets
        // them and prunes them.
        for (int daysAgo : new int[]{5, 3, 2, 1}) {
            assertTrue(new File(dir, logFile(daysAgo)).createNewFile());
        }
        launchGame();
        // isOpenLogReport becomes true once the init answer has af_log_stat on; AFReport sending
        // depends on it.
        waitFor("init (af_log_stat 1)", () -> HYUtils.getInstance().isOpenLogReport);
        Accessor.Init();
        Accessor.Behaveious(GIFT);

        assertEquals(Map.of("gift", "g1"), only(AppsFlyerLib.loggedEvents().stream().filter(e -> e.name.equals("gift_claimed")).toList()).values);
        assertEquals("g1", only(FirebaseAnalytics.loggedEvents().stream().filter(e -> e.name.equals("gift_claimed")).toList()).params.getString("gift"));
        waitFor("the AFReport", () -> mine("AFReport").stream().anyMatch(d -> "gift_claimed".equals(d.get("event"))));

        File today = new File(dir, logFile(0));
        // Each entry is the source (GAME or SDK) with a date-and-time stamp, then the event name,
        // then each key and value, then a blank line.
        String stamp = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n";
        waitFor("the GAME entry in the day's file", () -> Pattern.compile("GAME " + stamp
                + "trackEvent: gift_claimed\neventKey: gift\neventValue: g1\n\n").matcher(read(today)).find());
        // The SDK's own first_SdkLoginLoading event goes into the same file, marked SDK.
        assertTrue(Pattern.compile("SDK " + stamp + "trackEvent: first_SdkLoginLoading\n\n").matcher(read(today)).find());
        // More than three days old: deleted when the SDK starts; the two days before today stay.
        assertEquals(List.of(false, false, true, true), List.of(5, 3, 2, 1).stream().map(d -> new File(dir, logFile(d)).exists()).toList());
    }

    @Test
    public void firstOpenIsTrackedOnceAcrossLaunches() {
        // Counting instead of using contains proves that the first open was logged exactly once.
        assertEquals(1, appsFlyerAtStart.stream().filter("event_first_open"::equals).count());
        assertTrue(firebaseAtStart.contains("app_first_open"));
        HYSdkApplication app = (HYSdkApplication) RuntimeEnvironment.getApplication();
        // The flag is stored as false in the preferences file "hy" once the first open has been
        // handled.
        assertFalse(app.getSharedPreferences("hy", Context.MODE_PRIVATE).getBoolean("is_first_open", true));

        app.onCreate(); // the next launch, with the preferences the first one kept
        assertFalse(app.isFirstOpen());
        // The base setup cleared the events, so any event_first_open here could only come from the
        // second onCreate.
        assertTrue(AppsFlyerLib.loggedEvents().stream().noneMatch(e -> e.name.equals("event_first_open")));
    }

    @Test
    public void withoutAfLogStatNoAfReportIsSent() throws Exception {
        // af_log_stat 0 in the init answer turns AFReport sending off.
        server.setSwitch("af_log_stat", 0);
        launchGame();
        waitFor("init", () -> !HYUtils.getInstance().request_token.isEmpty());
        Accessor.Init();
        Accessor.SetUserInfo("{\"serverId\":7,\"serverName\":\"S7\",\"roleId\":9042,\"roleName\":\"Hero\",\"level\":3}");
        Accessor.Behaveious(GIFT);
        // The CreateRole report is sent after the gift event. Once it has arrived, an AFReport for
        // the gift would already have had its turn, and the 300 ms sleep gives a late one more
        // time.
        Accessor.Behaveious("{\"type\":\"CreatRole\",\"param\":[]}");
        waitFor("the CreateRole report sent after the events", () -> mine("CreateRole").size() == 1);
        Thread.sleep(300);
        assertTrue(AppsFlyerLib.loggedEvents().stream().anyMatch(e -> e.name.equals("gift_claimed")));
        assertEquals(List.of(), mine("AFReport"));
    }

    @Test
    public void aRevenueThatIsNoNumberOrNoStorageForTheFilesStopsNoTracking() throws Exception {
        launchGame();
        Accessor.Init();
        // An empty af_revenue cannot be read as a number. The event must still be logged, keeping
        // shop and leaving out value.
        Accessor.Behaveious("{\"type\":\"shop_visit\",\"param\":[{\"k\":\"af_revenue\",\"v\":\"\"},{\"k\":\"shop\",\"v\":\"s1\"}]}");
        Bundle params = only(FirebaseAnalytics.loggedEvents().stream().filter(e -> e.name.equals("shop_visit")).toList()).params;
        assertEquals("s1", params.getString("shop"));
        assertFalse(params.containsKey("value"));

        // getExternalFilesDir returns null here. The test passes only if init returns without
        // throwing.
        EventTrackLogUtils.getInstance().init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        });
    }

    /** The reports of this test's device (a report still in flight when another test ended may reach this server). */
    private List<Map<String, String>> mine(String eventType) {
        // The device's AppsFlyer id is the value that reports carry as afid.
        String afid = AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeEnvironment.getApplication());
        return server.reportsOf(eventType).stream().map(r -> r.data()).filter(d -> afid.equals(d.get("afid"))).toList();
    }

    private static String logFile(int daysAgo) {
        // BASIC_ISO_DATE gives yyyyMMdd, so daysAgo 0 names today's file.
        return "event_track_log_" + LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE) + ".txt";
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static <T> T only(List<T> list) {
        // Requiring exactly one match also catches an event that was logged twice.
        assertEquals(1, list.size());
        return list.get(0);
    }
}
