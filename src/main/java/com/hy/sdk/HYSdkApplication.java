/*
 * Application subclass that prepares the SDK before any activity runs. attachBaseContext sets
 * INSTANCE and reads the SDK config. onCreate then registers lifecycle tracking, loads device IDs,
 * initializes the common helper and AppsFlyer, and records the first launch. Lifecycle callbacks
 * keep a weak reference to the latest created or resumed activity and a count of started
 * activities that drives the foreground flag. The advertising and Firebase IDs are cached in
 * shared preferences and copied into HYUtils; when not cached they are fetched asynchronously, so
 * they may still be unset just after onCreate.
 */
package com.hy.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.installations.FirebaseInstallations;
import com.hy.sdk.inner.HYSdkParams;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.track.EventTrackManager;
import com.hy.sdk.utils.HYSdkConfig;

import java.lang.ref.WeakReference;

public class HYSdkApplication extends Application {
    /**
     * Set in both attachBaseContext and onCreate; static getContext reads it and fails if it is
     * still null.
     */
    public static HYSdkApplication INSTANCE;
    private static final String KEY_FIRST_OPEN = "is_first_open";
    private static final String KEY_ANDROID_ID = "android_id";
    private static final String KEY_ADID = "adid";
    private static final String KEY_FBID = "fbid";


    /**
     * Read before the stored flag is cleared, so it stays true for the whole first run.
     */
    private boolean isFirstOpen;

    /**
     * Weak, so holding it does not keep a finished activity alive, and getCurrentActivity can
     * return null.
     */
    private static WeakReference<Activity> currentActivity;
    private static boolean isAppInForeground = false;
    /**
     * Started minus stopped activities. Example: A starts (1, foreground), B starts (2), A stops
     * (1), and the app is still in the foreground.
     */
    private static int activityCount = 0;

    @Override
    public void onCreate() {
        INSTANCE = this;
        super.onCreate();

        // 注册Activity生命周期回调
        registerActivityCallbacks();

        initializeDeviceIds();

        initializeSDK();

        // 检查并记录首次启动
        checkFirstLaunch();
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                if (activityCount == 1) {
                    isAppInForeground = true;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                if (activityCount == 0) {
                    isAppInForeground = false;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the one held, so destroying a
                // background activity keeps the current reference.
                if (currentActivity != null && currentActivity.get() == activity) {
                    currentActivity.clear();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });
    }

    public static Context getContext() {
        return INSTANCE.getApplicationContext();
    }

    public static boolean isAppInForeground() {
        return isAppInForeground;
    }

    public static Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public boolean isFirstOpen(){
        return isFirstOpen;
    }

    private void checkFirstLaunch() {
        SharedPreferences prefs = HYData.getInstance().getHYCommon().getSharedPreferences();
        // A missing key reads as true, so a fresh install counts as first open; apply writes the
        // stored false asynchronously.
        isFirstOpen = prefs.getBoolean(KEY_FIRST_OPEN, true);

        if (isFirstOpen) {
            EventTrackManager.innerTrackEvent(this, "event_first_open", null);
            prefs.edit().putBoolean(KEY_FIRST_OPEN, false).apply();
        }
    }

    private void initializeDeviceIds() {
        initializeAdvertisingId();
        initializeFirebaseId();
    }

    private void initializeAdvertisingId() {
        SharedPreferences prefs = HYData.getInstance().getHYCommon().getSharedPreferences();
        String savedAdid = prefs.getString(KEY_ADID, "");

        // An empty string means nothing is cached; a fetched ID is saved so later launches skip
        // the lookup.
        if (savedAdid.isEmpty()) {
            // getAdvertisingIdInfo blocks, so it runs on its own thread; a failure is only
            // printed, adid stays unset, and the next launch tries again.
            new Thread(() -> {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
                    String adid = adInfo.getId();
                    prefs.edit().putString(KEY_ADID, adid).apply();
                    HYUtils.getInstance().adid = adid;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            HYUtils.getInstance().adid = savedAdid;
        }
    }

    private void initializeFirebaseId() {
        SharedPreferences prefs = HYData.getInstance().getHYCommon().getSharedPreferences();
        String savedFbid = prefs.getString(KEY_FBID, "");

        if (savedFbid.isEmpty()) {
            try {
                // The task completes asynchronously, and fbid is stored only on success.
                FirebaseInstallations.getInstance().getId()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                String instanceId = task.getResult();
                                prefs.edit().putString(KEY_FBID, instanceId).apply();
                                HYUtils.getInstance().fbid = instanceId;
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HYUtils.getInstance().fbid = savedFbid;
        }
    }

    /**
     * Builds the server parameters from the config read in attachBaseContext, then starts
     * AppsFlyer with the configured key.
     */
    private void initializeSDK() {
        HYSdkParams hySdkParams = new HYSdkParams();
        hySdkParams.setGame(HYSdkConfig.getConfigByKey("game"));
        hySdkParams.setSecretKey(HYSdkConfig.getConfigByKey("secretKey"));
        hySdkParams.setServerUrl(HYSdkConfig.getConfigByKey("serverUrl"));
        hySdkParams.setLogUrl(HYSdkConfig.getConfigByKey("logUrl"));
        HYData.getInstance().getHYCommon().init(getContext(), hySdkParams);

        HYSdk.getInstance().applicationStart(this,HYSdkConfig.getConfigByKey("AppsFlyerKey"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        INSTANCE = this;
        // Reading the config here makes it ready before onCreate calls initializeSDK.
        HYSdkConfig.readHyConfigData(this);
    }
}
