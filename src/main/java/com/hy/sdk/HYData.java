/*
 * Keeps a lazily created singleton that owns one instance of each SDK component (Google Play
 * billing, common state, Facebook and Google login, ads) along with the game's callbacks and the
 * payment module. Components are built once in the constructor and handed out through getters, so
 * every caller shares the same objects until destroy drops the singleton. A later getInstance then
 * builds a fresh set of components with all callbacks and the payment module unset.
 */
package com.hy.sdk;

import com.hy.sdk.ad.MaxAdUtils;
import com.hy.sdk.core.interf.IPayModule;
import com.hy.sdk.inner.HYFacebookLogin;
import com.hy.sdk.inner.HYGoogleLogin;
import com.hy.sdk.inner.HYSdkInnerCallBack;

public final class HYData {

    private static HYData hyData;
    private final HYGooglePlay hyGooglePlay;
    private final HYCommon hyCommon;
    private final HYFacebookLogin hyFacebookLogin;
    private final HYGoogleLogin hyGoogleLogin;
    private final MaxAdUtils hyMaxAdUtils;
    private HYSdkCallBack sdkCallBack;
    private HYSdkInnerCallBack sdkInnerCallBack;
    private IPayModule payModule;
    private HYEventCallBack eventCallBack;

    private HYData() {
        hyGooglePlay = new HYGooglePlay();
        hyCommon = new HYCommon();
        hyFacebookLogin = new HYFacebookLogin();
        hyGoogleLogin = new HYGoogleLogin();
        hyMaxAdUtils = new MaxAdUtils();
    }

    public static void destroy() {
        // Only drops the reference; the components of the old instance are not shut down here.
        hyData = null;
    }

    /**
     * Synchronized so concurrent first calls create one instance.
     */
    public static synchronized HYData getInstance() {
        if (hyData == null) {
            hyData = new HYData();
        }
        return hyData;
    }

    HYEventCallBack getEventCallBack() {
        return eventCallBack;
    }

    void setEventCallBack(HYEventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }

    public HYCommon getHYCommon() {
        return hyCommon;
    }

    public HYFacebookLogin getHYFacebookLogin() {
        return hyFacebookLogin;
    }

    public HYGoogleLogin getHYGoogleLogin() {
        return hyGoogleLogin;
    }

    public HYGooglePlay getHYGooglePlay() {
        return hyGooglePlay;
    }

    public MaxAdUtils getHyMaxAdUtils() {
        return hyMaxAdUtils;
    }

    /**
     * Throws until setPayModule has received a non-null module, so callers must handle the checked
     * exception.
     */
    public IPayModule getPayModule() throws IllegalAccessException {
        if (payModule == null) {
            throw new IllegalAccessException("未配置支付模块，或者未正确初始化SDK");
        }
        return payModule;
    }

    public void setPayModule(IPayModule payModule) {
        // The first non-null module wins; null and any later module are ignored, so the module
        // cannot be replaced or cleared on this instance.
        if (payModule == null || this.payModule != null) {
            return;
        }
        this.payModule = payModule;
    }

    HYSdkCallBack getSdkCallBack() {
        return sdkCallBack;
    }

    /**
     * Read by HYCommon for logout and for every result posted through sdkCallBack; a null value
     * makes those results log an error instead.
     */
    void setSdkCallBack(HYSdkCallBack sdkCallBack) {
        this.sdkCallBack = sdkCallBack;
    }

    public HYSdkInnerCallBack getSdkInnerCallBack() {
        return sdkInnerCallBack;
    }

    public void setSdkInnerCallBack(HYSdkInnerCallBack sdkInnerCallBack) {
        this.sdkInnerCallBack = sdkInnerCallBack;
    }
}
