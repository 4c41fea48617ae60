/*
 * Hooks to alter request parameters and headers before sending, and to rewrite a successful
 * response body.
 */
package com.hy.sdk.core.net.interceptor;

import java.util.Map;

public interface Interceptor {
    void beforeRequest(String url, Map<String, Object> body, Map<String, String> headers);
    String afterResponse(String response);
}
