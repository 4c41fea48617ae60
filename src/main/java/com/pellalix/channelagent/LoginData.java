/*
 * Gson writes the three private fields under their own names (uid, accountId and token), using the
 * shared Accessor.gson.
 */
package com.pellalix.channelagent;

/**
 * The login the game receives in NativeAgent.OnLogin, as the JSON of its three fields.
 */
public class LoginData {
    private String uid;
    private String accountId;
    private String token;

    public void SetUid(String uid) {
        this.uid = uid;
    }

    public void SetAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void SetToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return Accessor.gson.toJson(this);
    }
}
