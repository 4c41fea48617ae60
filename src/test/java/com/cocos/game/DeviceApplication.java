/*
 * Puts an ANDROID_ID into the secure settings, then runs HYSdkApplication's own startup unchanged.
 */
package com.cocos.game;

import android.provider.Settings;

import com.hy.sdk.HYSdkApplication;

/**
 * The app's own application on a device that has an ANDROID_ID, as every real device has; the
 * Robolectric device has none until one is set.
 */
public class DeviceApplication extends HYSdkApplication {
    @Override
    public void onCreate() {
        // Written before super.onCreate, so anything the SDK reads during startup already sees the
        // ID.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0d7e1a3b4c");
        super.onCreate();
    }
}
