// Stand-in for the AppLovin MAX SDK. The served applovin-sdk is not whole here (its POM names jars
// the registry does not have), and there is no ad network to reach.
// Stand-in ad service: initialize completes (the listener is called on the main looper), and
// showMediationDebugger records that it was shown, which a test may read.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinSdk {
    private static AppLovinSdk sInstance;
    private static boolean sMediationDebuggerShown;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public void initialize(AppLovinSdkInitializationConfiguration initConfig, SdkInitializationListener listener) {
        AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration(initConfig);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    /**
     * Opens no screen, unlike the MAX SDK, which shows its mediation debugger; here it only logs
     * and sets the test flag.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger shown");
        synchronized (AppLovinSdk.class) {
            sMediationDebuggerShown = true;
        }
    }

    /** Test hook: whether showMediationDebugger was called since the last reset. */
    public static synchronized boolean wasMediationDebuggerShown() {
        return sMediationDebuggerShown;
    }

    /** Test hook: forgets that the mediation debugger was shown. */
    public static synchronized void reset() {
        sMediationDebuggerShown = false;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
