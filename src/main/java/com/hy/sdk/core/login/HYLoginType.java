/*
 * Login and account actions, each with a fixed integer code from getValue that differs from its
 * declaration order; LoginManager keys its pending callbacks by these constants.
 */
package com.hy.sdk.core.login;

public enum HYLoginType {
    FACEBOOK(2),
    APPLE(4),
    GOOGLE(3),
    EMAIL(1),
    GUEST(0),
    QuickLogin(5),
    RESET_PWD(6),
    GOOGLE_BIND(7),
    EMAIL_BING(8),
    HUAWEI(9);
    private final int value;

    // 提供一个公共的getter方法
    public int getValue() {
        return value;
    }

    // 构造函数
    HYLoginType(int value) {
        this.value = value;
    }
}
