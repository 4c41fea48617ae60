/*
 * One public, static, mutable map from the SDK's parameter keys to the names sent to Firebase
 * Analytics, filled once when the class loads.
 */
package com.hy.sdk.track;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase Analytics names of the SDK's event parameters.
 */
public class EventTrackParamName {
    public static final Map<String, String> mFirebaseEventParamsNameMap = new HashMap<>();

    static {
        // The first four keys are renamed, so af_revenue is sent as value; the last five map to
        // themselves.
        mFirebaseEventParamsNameMap.put("af_content_id", "item_id");
        mFirebaseEventParamsNameMap.put("af_content_type", "content_type");
        mFirebaseEventParamsNameMap.put("af_revenue", "value");
        mFirebaseEventParamsNameMap.put("af_currency", "currency");
        mFirebaseEventParamsNameMap.put("items", "items");
        mFirebaseEventParamsNameMap.put("ad_life_cycle", "ad_life_cycle");
        mFirebaseEventParamsNameMap.put("error_message", "error_message");
        mFirebaseEventParamsNameMap.put("amount", "amount");
        mFirebaseEventParamsNameMap.put("label", "label");
    }
}
