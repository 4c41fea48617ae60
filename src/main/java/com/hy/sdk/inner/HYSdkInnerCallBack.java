/*
 * Callback contract for results passed inside the SDK, together with its result codes. Codes
 * 110–113 each have a negative twin for failure, 1001–1008 alternate between success and failure,
 * and 501–506 carry third-party login results.
 */
package com.hy.sdk.inner;

/**
 * HY SDK内部回调
 */
public interface HYSdkInnerCallBack {

    int INIT_SUC = 110;
    int INIT_FAIL = -110;
    int LOGIN_SUC = 111;
    int LOGIN_FAIL = -111;
    int CREATE_ORDER_SUC = 112;
    int CREATE_ORDER_FAIL = -112;
    int PAY_SUC = 113;
    int PAY_FAIL = -113;

    int RESET_PWD_SUC = 1001;
    int RESET_PWD_FAIL = 1002;
    int SEND_RESET_PWD_SUC = 1003;
    int SEND_RESET_PWD_FAIL = 1004;
    int CANCEL_DELETE_ACCOUNT_REQ_SUC = 1005;
    int CANCEL_DELETE_ACCOUNT_REQ_FAIL = 1006;
    int TPP_SUC = 1007;
    int TPP_FAIL = 1008;

    int INNER_GOOGLE_LOGIN_SUC_CALLBACK = 501;
    int INNER_FACEBOOK_LOGIN_SUC_CALLBACK = 502;
    int INNER_GOOGLE_LOGIN_FAIL_CALLBACK = 503;
    int INNER_FACEBOOK_LOGIN_FAIL_CALLBACK = 504;

    int INNER_HUAWEI_LOGIN_SUC_CALLBACK = 505;
    int INNER_HUAWEI_LOGIN_FAIL_CALLBACK = 506;

    /**
     * In the login classes here, data is a JSON string on success and a message string on failure.
     */
    void callback(int code, Object data);

}
