/*
 * HTTP contract: get and post take a URL and a parameter map, and report either the response text
 * or an error message through Callback.
 */
package com.hy.sdk.core.net;

import java.util.Map;

public interface IHttpRequest {
    void get(String url, Map<String, Object> params, Callback callback);

    void post(String url, Map<String, Object> params, Callback callback);

    interface Callback {
        void onSuccess(String result);

        void onError(String errorMsg);
    }
}
