// Stand-in for the Cocos service SDKWrapper (com.cocos.service), part of the Cocos host that is
// not rebuilt here. It wraps no service SDKs: init only logs.
package com.cocos.service;

import android.app.Activity;
import android.util.Log;

public class SDKWrapper {
    private static final SDKWrapper sInstance = new SDKWrapper();

    public static SDKWrapper shared() {
        return sInstance;
    }

    public void init(Activity activity) {
        Log.i("SDKWrapper", "init " + activity.getClass().getName());
    }
}
