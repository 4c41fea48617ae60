/*
 * Result codes and the single callback through which the SDK reports init, login, pay, ad, bind
 * and logout outcomes to the game; most failure codes are the matching success code negated.
 */
package com.hy.sdk;

public interface HYSdkCallBack {

    /**
     * 初始化成功
     */
    int INIT_SUCCESS = 1;
    /**
     * 初始化失败
     */
    int INIT_FAIL = -1;

    /**
     * 登陆成功
     */
    int LOGIN_SUCCESS = 2;
    /**
     * 登陆失败
     */
    int LOGIN_FAIL = -2;

    /**
     * 支付成功
     */
    int PAY_SUCCESS = 3;
    /**
     * 支付失败
     */
    int PAY_FAIL = -3;

    /**
     * 查询商品成功
     */
    int QUERY_WITH_PRODUCTS_SUCCESS = 4;
    /**
     * 查询商品失败
     */
    int QUERY_WITH_PRODUCTS_FAIL = -4;
    /**
     * 切换账号成功
     */
    int SWITCH_ACCOUNT_SUCCESS = 5;
    /**
     * 支付取消
     */
    int PAY_CANCEL = -6;
    /**
     * 绑定成功
     */
    int BIND_SUCCESS = 11;

    /**
     * Ad codes pair up as 7, 8 and 9 for init, load and show, each failure being the negative.
     */
    int INIT_AD_SUCCESS = 7;
    int INIT_AD_FAIL = -7;

    int LOAD_AD_SUCCESS = 8;
    int LOAD_AD_FAIL = -8;

    int SHOW_AD_SUCCESS= 9;
    int SHOW_AD_FAIL = -9;

    int LOGOUT_SUCCESS = 10;

    int PRE_ORDER = 109;

    /**
     * 回调
     *
     * @param code 结果码，见本接口中的常量
     * @param msg
     */
    void callback(int code, Object msg);
}
