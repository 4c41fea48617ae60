/*
 * Mutable holder of four strings: game, secretKey, serverUrl and logUrl. Each getter returns null
 * until its setter has run. Setters store whatever they are given, including null, with no checks.
 */
package com.hy.sdk.inner;

/**
 * The game's SDK settings that HYSdkApplication hands to HYCommon.
 */
public class HYSdkParams {
    private String game;
    private String secretKey;
    private String serverUrl;
    private String logUrl;

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }
}
