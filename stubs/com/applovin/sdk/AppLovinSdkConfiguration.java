// Stand-in for the AppLovin MAX SDK. The served applovin-sdk is not whole here (its POM names jars
// the registry does not have), and there is no ad network to reach.
package com.applovin.sdk;

/** What initialize reports back: the settings the SDK was initialized with. */
public final class AppLovinSdkConfiguration {
    private final String mediationProvider;
    private final boolean sdkKeySet;

    AppLovinSdkConfiguration(AppLovinSdkInitializationConfiguration initConfig) {
        this.mediationProvider = initConfig.getMediationProvider();
        String key = initConfig.getSdkKey();
        this.sdkKeySet = key != null && !key.isEmpty();
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{mediationProvider=" + mediationProvider + ", sdkKeySet=" + sdkKeySet + "}";
    }
}
