/*
 * Holds the runtime state that SDK calls share: configuration params, a main-thread Handler, a
 * single-thread scheduler, the "hy" SharedPreferences and the last submitted role. init must run
 * first, because it creates the handler and scheduler that the main-thread helpers and the
 * periodic report rely on, and destroy later shuts them down and clears them. Role submissions
 * fire analytics events and server role reports, and the enter-game case also queries pending
 * purchases and starts the online-time report. Results reach the game through the callback kept in
 * HYData.
 */
package com.hy.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.internal.CallbackManagerImpl;
import com.hy.sdk.bean.HYPayInfo;
import com.hy.sdk.bean.HYRoleInfo;
import com.hy.sdk.inner.HYConstant;
import com.hy.sdk.inner.HYInterface;
import com.hy.sdk.inner.HYSdkParams;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.track.EventTrackManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HYCommon {

    /**
     * Period between online-time reports, in minutes as passed to the scheduler.
     */
    private static final int REPORT_INTERVAL = 3;
    /**
     * Wait before the first online-time report, also in minutes.
     */
    private static final int REPORT_DELAY = 3;
    public HYSdkParams sdkParams;
    public Handler mainHandler;
    /**
     * Read on every scheduled report run, so a later submitRoleInfo changes what the running
     * report sends without rescheduling.
     */
    public HYRoleInfo hyRoleInfo;
    private SharedPreferences sharedPreferences;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> reportFuture;

    public void changeAccount() {
        HYUtils.getInstance().hyLogError("logout");
        // Any exception from the sign-out steps is swallowed here, so the logout callback below
        // still fires.
        try {
            HYData.getInstance().getHYGoogleLogin().signOut(HYSdk.getInstance().getContext());
            HYData.getInstance().getHYFacebookLogin().logout();
            HYUtils.getInstance().removeLastLoginInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (HYData.getInstance().getSdkCallBack() != null) {
            // Unlike sdkCallBack, this calls the game's callback directly on the calling thread.
            HYData.getInstance().getSdkCallBack().callback(HYSdkCallBack.LOGOUT_SUCCESS, "logout");
        }
    }

    void destroy() {
        stopOnlineReport();
        // Shuts down gently, waits up to one second for a running report to finish, then forces
        // shutdown; an interrupt while waiting also forces it.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
            }
            scheduler = null;
        }
        // With the handler cleared, runOnMain silently drops work until init runs again.
        mainHandler = null;
    }

    public String getGame() {
        // Each getter returns "" and logs an error if init has not supplied params yet.
        if (sdkParams == null) {
            Log.e("HYSDK", "sdkParams is null");
            return "";
        }
        return sdkParams.getGame();
    }

    public String getLogUrl() {
        if (sdkParams == null) {
            Log.e("HYSDK", "sdkParams is null");
            return "";
        }
        return sdkParams.getLogUrl();
    }

    public String getSecretKey() {
        if (sdkParams == null) {
            Log.e("HYSDK", "sdkParams is null");
            return "";
        }
        return sdkParams.getSecretKey();
    }

    public String getServerUrl() {
        if (sdkParams == null) {
            Log.e("HYSDK", "sdkParams is null");
            return "";
        }
        return sdkParams.getServerUrl();
    }

    public SharedPreferences getSharedPreferences() {
        // Falls back to the application context when init has not run; both paths open the same
        // "hy" preferences file.
        if (sharedPreferences == null) {
            sharedPreferences =
                    HYSdkApplication.getContext().getSharedPreferences("hy", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }


    void init(Context context, HYSdkParams sdkParams) {
        // Built eagerly here so getSharedPreferences never needs the fallback after init.
        sharedPreferences = context.getSharedPreferences("hy", Context.MODE_PRIVATE);
        mainHandler = new Handler(Looper.getMainLooper());
        scheduler = Executors.newSingleThreadScheduledExecutor();
        this.sdkParams = sdkParams;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HYUtils.getInstance().hyLog("request code：" + requestCode);
        // Codes other than the Facebook login code and GOOGLE_LOGIN_TYPE are ignored.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            HYData.getInstance().getHYFacebookLogin().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == HYConstant.GOOGLE_LOGIN_TYPE) {
            HYData.getInstance().getHYGoogleLogin().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Needs the scheduler from init; calling it before init or after destroy fails because
     * scheduler is null.
     */
    void onlineTimeReport(Context context) {
        // Cancels any earlier task first, so submitting the enter-game role twice leaves one
        // report loop, not two.
        stopOnlineReport();
        // Fixed delay means each run starts 3 minutes after the previous one ends; the report is
        // given 3 * 60 = 180 as its interval argument.
        reportFuture = scheduler.scheduleWithFixedDelay(
                () -> HYInterface.getInstance()
                        .onlineTimeReport(context, REPORT_INTERVAL * 60, hyRoleInfo), REPORT_DELAY,
                REPORT_INTERVAL,
                TimeUnit.MINUTES);
    }

    private void stopOnlineReport() {
        if (reportFuture != null && !reportFuture.isCancelled()) {
            // Passing true interrupts a report that is running at that moment.
            reportFuture.cancel(true);
            reportFuture = null;
        }
    }

    public void runOnMain(Runnable runnable) {
        // Before init or after destroy the runnable is dropped with only a log line.
        if (mainHandler == null) {
            HYUtils.getInstance().hyLog("mai handler is null");
            return;
        }
        mainHandler.post(runnable);
    }

    public void runOnMain(Runnable runnable, long delay) {
        if (mainHandler == null) {
            HYUtils.getInstance().hyLog("mai handler is null");
            return;
        }
        mainHandler.postDelayed(runnable, delay);
    }

    public void sdkCallBack(int code, Object msg) {
        HYSdkCallBack sdkCallBack = HYData.getInstance().getSdkCallBack();
        if (sdkCallBack != null) {
            // The callback is posted so the game always receives it on the main thread, whatever
            // thread raised it.
            mainHandler.post(() -> sdkCallBack.callback(code, msg));
        } else {
            HYUtils.getInstance().hyLogError("code:" + code + "msg:sdk callback is null");
        }
    }

    void submitRoleInfo(Activity activity, HYRoleInfo hyRoleInfo) {
        this.hyRoleInfo = hyRoleInfo;
        // Sub-type "1" queries purchases for this role, fires event_enterGame, starts the
        // online-time report and sends a RoleLogin report; other sub-types only fire events, plus
        // a CreateRole report for "2".
        if ("1".equals(hyRoleInfo.getSubType())) {
            HYPayInfo info = new HYPayInfo();
            info.setServerId(hyRoleInfo.getServerId());
            info.setServerName(hyRoleInfo.getServerName());
            info.setRoleId(hyRoleInfo.getRoleId());
            info.setRoleName(hyRoleInfo.getRoleName());
            HYData.getInstance().getHYGooglePlay().queryPurchases(activity, info);
            EventTrackManager.innerTrackEvent(activity, "event_enterGame", null);
            onlineTimeReport(activity);
            HYInterface.getInstance().roleReport(activity, "RoleLogin", hyRoleInfo);
        } else if ("4".equals(hyRoleInfo.getSubType())) {
            EventTrackManager.innerTrackEvent(activity, "event_selectServer", null);
        } else if ("2".equals(hyRoleInfo.getSubType())) {
            EventTrackManager.innerTrackEvent(activity, "event_createRole", null);
            HYInterface.getInstance().roleReport(activity, "CreateRole", hyRoleInfo);
        } else if ("3".equals(hyRoleInfo.getSubType())) {
            // The event name carries the level, so level 10 gives "roleLevel10".
            EventTrackManager.innerTrackEvent(activity,
                    "roleLevel" + hyRoleInfo.getRoleLevel(), null);
        }
    }
}
