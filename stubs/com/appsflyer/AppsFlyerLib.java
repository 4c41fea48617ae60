// Stand-in for the AppsFlyer SDK (com.appsflyer). The served AppsFlyer 6.9.0 and 6.12.2 cannot load
// here: NoClassDefFoundError for a vendor referrer library no registry here serves.
// No attribution server here: the conversion listener is never called. Each logged event is kept
// (name, values, customer user id) for tests; the AppsFlyer id is made once with UUID and kept in
// SharedPreferences.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final String PREFS = "appsflyer_stub";
    private static final String KEY_UID = "af_uid";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();
    private static final List<LoggedEvent> sEvents = new ArrayList<>();

    private String devKey;
    private String customerUserId;
    private boolean debugLog;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public synchronized void start(Context context) {
        started = true;
        if (debugLog) {
            Log.d(TAG, "start, dev key set: " + (devKey != null && !devKey.isEmpty()));
        }
    }

    public synchronized void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public synchronized void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /**
     * Sends nothing, whereas AppsFlyer sends events to its servers; the event is recorded even
     * before init or start, and its started field shows which.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        LoggedEvent event;
        synchronized (this) {
            event = new LoggedEvent(eventName, eventValues == null ? null : new HashMap<>(eventValues),
                    customerUserId, started);
            if (debugLog) {
                Log.d(TAG, "logEvent " + eventName + " " + eventValues);
            }
        }
        synchronized (sEvents) {
            sEvents.add(event);
        }
    }

    public String getAppsFlyerUID(Context context) {
        synchronized (AppsFlyerLib.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String uid = prefs.getString(KEY_UID, null);
            if (uid == null) {
                uid = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_UID, uid).commit();
            }
            return uid;
        }
    }

    /** Test hook: a copy of the events logged so far, oldest first. */
    public static List<LoggedEvent> loggedEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    /** Test hook: forgets the logged events (the AppsFlyer id is kept). */
    public static void reset() {
        synchronized (sEvents) {
            sEvents.clear();
        }
    }

    /** One logEvent call: its name and values (null when none were given). */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;
        /** Whether start() had run when the event was logged. */
        public final boolean started;

        LoggedEvent(String name, Map<String, Object> values, String customerUserId, boolean started) {
            this.name = name;
            this.values = values;
            this.customerUserId = customerUserId;
            this.started = started;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }
}
