/*
 * Maps a login response through Gson: a status code, a message, a Boolean flag under "ec" and a
 * nested data object under "d" that holds the user id, token and account details. @SerializedName
 * ties each short or snake_case JSON key to a readable field name, so renaming a field does not
 * change the JSON it maps to, but changing an annotation does. The accessors getD, setD, getEc and
 * setEc keep the JSON key names rather than the field names. Both the outer class and DDTO
 * implement Serializable, which Java serialization of a result needs because DDTO is nested inside
 * it.
 */
package com.hy.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HYLoginResult implements Serializable {
    /**
     * An int, so it stays 0 when the key is missing from the JSON.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("d")
    private DDTO data;

    /**
     * Boxed, so a missing "ec" key leaves it null rather than false, and callers that unbox it
     * must handle null.
     */
    @SerializedName("ec")
    private Boolean errorFlag;

    /**
     * Static, so Gson can create it without an enclosing HYLoginResult.
     */
    public static class DDTO implements Serializable{

        @SerializedName("uid")
        private String uid;

        /**
         * Like accountState and isNew, it reads as 0 when the key is absent.
         */
        @SerializedName("account_type")
        private int accountType;

        @SerializedName("token")
        private String token;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getAccountType() {
            return accountType;
        }

        public void setAccountType(int accountType) {
            this.accountType = accountType;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public int getAccountState() {
            return accountState;
        }

        public void setAccountState(int accountState) {
            this.accountState = accountState;
        }

        public int getIsNew() {
            return isNew;
        }

        public void setIsNew(int isNew) {
            this.isNew = isNew;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getLoginType() {
            return loginType;
        }

        public void setLoginType(String loginType) {
            this.loginType = loginType;
        }

        /**
         * These fields come after the accessors; Gson matches them by annotation, not by where
         * they are declared.
         */
        @SerializedName("account")
        private String account;

        @SerializedName("account_name")
        private String accountName;

        @SerializedName("account_state")
        private int accountState;

        @SerializedName("game")
        private String game;

        /**
         * Uses the camelCase key "loginType", unlike the snake_case keys above, so the server must
         * send exactly that spelling.
         */
        @SerializedName("loginType")
        private String loginType;

        @SerializedName("isNew")
        private int isNew;

        @SerializedName("password")
        private String password;


        @Override
        public String toString() {
            // Prints nine of the ten fields; accountState does not appear.
            return "DDTO{" +
                    "accountName='" + accountName + '\'' +
                    ", accountType=" + accountType +
                    ", loginType='" + loginType + '\'' +
                    ", game='" + game + '\'' +
                    ", uid='" + uid + '\'' +
                    ", isNew=" + isNew +
                    ", token='" + token + '\'' +
                    ", account='" + account + '\'' +
                    ", password='" + password + '\'' +
                    '}';
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DDTO getD() {
        return data;
    }

    public void setD(DDTO data) {
        this.data = data;
    }

    public Boolean getEc() {
        return errorFlag;
    }

    public void setEc(Boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    @Override
    public String toString() {
        // data is concatenated, so it prints through DDTO.toString, or as "null" when "d" was
        // absent.
        return "HYLoginResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", d=" + data +
                ", ec=" + errorFlag +
                '}';
    }
}
