/*
 * Public static map filled when the class loads; for example, event_register is sent to Firebase
 * Analytics as sign_up and af_purchase as purchase.
 */
package com.hy.sdk.track;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase Analytics names of the SDK's events; an event not listed keeps its own name.
 */
public class EventTrackType {
    public static final Map<String, String> mFirebaseEventTypeMap = new HashMap<>();

    static {
        mFirebaseEventTypeMap.put("af_purchase", "purchase");
        mFirebaseEventTypeMap.put("event_login", "login");
        mFirebaseEventTypeMap.put("event_register", "sign_up");
        mFirebaseEventTypeMap.put("event_first_open", "app_first_open");
    }
}
