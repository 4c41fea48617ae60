// Stand-in for Firebase (com.google.firebase). The served firebase-analytics 22.1.0 and
// firebase-installations 17.2.0 are not whole here (their POMs name jars the registry does not
// have).
// Each logged event (name, parameters, user id at the time) is kept for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;
    private static final List<LoggedEvent> sEvents = new ArrayList<>();

    private String userId;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here, whereas Firebase uses it to build its instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Every name is kept, including null or invalid ones, and nothing is sent on; Firebase drops
     * names that break its rules, such as reserved prefixes or more than 40 characters.
     */
    public void logEvent(String name, Bundle params) {
        String currentUserId;
        synchronized (this) {
            currentUserId = userId;
        }
        LoggedEvent event = new LoggedEvent(name, params == null ? null : new Bundle(params), currentUserId);
        synchronized (sEvents) {
            sEvents.add(event);
        }
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    /** Test hook: a copy of the events logged so far, oldest first. */
    public static List<LoggedEvent> loggedEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    /** Test hook: forgets the logged events and the user id. */
    public static void reset() {
        synchronized (sEvents) {
            sEvents.clear();
        }
        synchronized (FirebaseAnalytics.class) {
            if (sInstance != null) {
                sInstance.setUserId(null);
            }
        }
    }

    /** One logEvent call: its name, parameters (null when none were given) and the user id then set. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;
        public final String userId;

        LoggedEvent(String name, Bundle params, String userId) {
            this.name = name;
            this.params = params;
            this.userId = userId;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }
}
