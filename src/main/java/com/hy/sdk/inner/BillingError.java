/*
 * Turns a payment error code and an optional detail into one message, logs it, clears the global
 * paying flag and reports the failure as PAY_FAIL. The report goes to the given callback, or else
 * to the common SDK callback. Error codes 1001–1007 each map to a fixed English text in
 * getErrorMessage.
 */
package com.hy.sdk.inner;

import com.hy.sdk.HYData;
import com.hy.sdk.HYGooglePlay;
import com.hy.sdk.HYSdkCallBack;

/**
 * 支付错误处理工具类
 */
public class BillingError {

    // 错误码定义
    public static final int ERROR_BILLING_UNAVAILABLE = 1001;      // Google Play服务不可用
    public static final int ERROR_NETWORK = 1002;                  // 网络错误
    public static final int ERROR_PRODUCT_NOT_FOUND = 1003;        // 商品不存在
    public static final int ERROR_PURCHASE_INVALID = 1004;         // 购买无效
    public static final int ERROR_CONSUME_FAILED = 1005;           // 消耗失败
    public static final int ERROR_VERIFY_FAILED = 1006;            // 验证失败
    public static final int ERROR_CREATE_ORDER_FAILED = 1007;      // 创建订单失败

    /**
     * 获取错误信息
     */
    private static String getErrorMessage(int errorCode) {
        // Any code outside 1001–1007, such as 0 or a negative value, falls to the default and
        // reads "Unknown error".
        switch (errorCode) {
            case ERROR_BILLING_UNAVAILABLE:
                return "Google Play billing service not ready";
            case ERROR_NETWORK:
                return "Network error occurred";
            case ERROR_PRODUCT_NOT_FOUND:
                return "Product not found";
            case ERROR_PURCHASE_INVALID:
                return "Purchase is invalid";
            case ERROR_CONSUME_FAILED:
                return "Failed to consume purchase";
            case ERROR_VERIFY_FAILED:
                return "Order verification failed";
            case ERROR_CREATE_ORDER_FAILED:
                return "Create order failed";
            default:
                return "Unknown error";
        }
    }

    /**
     * 处理支付错误
     *
     * @param errorCode 错误码
     * @param detail    详细错误信息
     * @param callback  回调接口
     */
    public static void handleError(int errorCode, String detail, HYSdkCallBack callback) {
        // The paying flag is cleared before anything else, so it is already false when the
        // callback runs and a new purchase can start from there.
        HYGooglePlay.isPayingProcess = false;

        String errorMsg = getErrorMessage(errorCode);
        // A null or empty detail leaves the bare text; for example code 1003 with detail "sku1"
        // gives "Product not found: sku1".
        if (detail != null && !detail.isEmpty()) {
            errorMsg += ": " + detail;
        }

        HYUtils.getInstance().hyLogError(errorMsg);

        // Every error reaches the caller as PAY_FAIL. Without a callback it goes to the common SDK
        // callback instead.
        if (callback != null) {
            callback.callback(HYSdkCallBack.PAY_FAIL, errorMsg);
        } else {
            HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.PAY_FAIL, errorMsg);
        }
    }
}
