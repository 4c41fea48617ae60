/*
 * Holds one saved account: its identifier, display name, login type and password, all set once in
 * the constructor with no setters. getIconResource turns the login type into a drawable id:
 * Google, Facebook and email get their own icons, and any other type falls back to the guest icon.
 */
package com.hy.sdk.data.model;

import com.hy.sdk.core.login.HYLoginType;
import com.hy.sdk.ui.utils.ResourceUtils;

public class AccountItem {
    private String account;
    private String accountName;
    private HYLoginType type;
    private String password;
    public AccountItem(String account, HYLoginType type, String accountName, String password) {
        this.account = account;
        this.type = type;
        this.accountName = accountName;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getIconResource() {
        switch (type) {
            case GOOGLE:
                return ResourceUtils.getDrawableId("ic_google");
            case FACEBOOK:
                return ResourceUtils.getDrawableId("ic_facebook");
            case EMAIL:
                return ResourceUtils.getDrawableId("ic_email");
            default:
                return ResourceUtils.getDrawableId("ic_guest");
        }
    }

    public String getPassword() {
        return password;
    }

    public HYLoginType getType() {
        return type;
    }
}
