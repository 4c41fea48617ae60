/*
 * Adds a "sign" entry to the request parameters unless one is present, computed from those
 * parameters and the SDK secret key; responses pass through unchanged. The sign is computed before
 * it is added, so it is not part of the signed data, and the caller's map is changed in place.
 */
package com.hy.sdk.core.net.interceptor;

import com.hy.sdk.HYData;
import com.hy.sdk.inner.HYUtils;

import java.util.Map;

public class SignInterceptor implements Interceptor {
    @Override
    public void beforeRequest(String url, Map<String, Object> body, Map<String, String> headers) {
        if(!body.containsKey("sign")){
            body.put("sign",HYUtils.getInstance().getParamsSign(body,HYData.getInstance().getHYCommon().getSecretKey()));
        }
    }

    @Override
    public String afterResponse(String response) {
        return response;
    }
}
