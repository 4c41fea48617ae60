// Stand-in for the AppsFlyer SDK (com.appsflyer). The served AppsFlyer 6.9.0 and 6.12.2 cannot load
// here: NoClassDefFoundError for a vendor referrer library no registry here serves.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
