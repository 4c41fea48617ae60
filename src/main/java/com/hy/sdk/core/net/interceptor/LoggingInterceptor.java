/*
 * Logs the request URL with its parameter map before sending, and the response body after,
 * returning it unchanged. For GET the logged URL lacks the query string, which is built
 * afterwards.
 */
package com.hy.sdk.core.net.interceptor;

import com.hy.sdk.inner.HYUtils;

import java.util.Map;

public class LoggingInterceptor implements Interceptor {
    @Override
    public void beforeRequest(String url, Map<String, Object> body, Map<String, String> headers) {
        HYUtils.getInstance().hyLog("Request URL: " + url + "\nBody:" + body);
    }

    @Override
    public String afterResponse(String response) {
        HYUtils.getInstance().hyLog("Response: " + response);
        return response;
    }
}
