package com.hy.sdk;

/**
 * Event callback slot held by HYData.
 */
public interface HYEventCallBack {
}
