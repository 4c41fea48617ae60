/*
 * Fixed integer type codes 600 to 602 for Google login, Huawei login and payment.
 */
package com.hy.sdk.inner;

public final class HYConstant {
    public static final int GOOGLE_LOGIN_TYPE = 600;
    public static final int HUAWEI_LOGIN_TYPE = 601;


    public static final int PAY_MODULE_TYPE = 602;
}
