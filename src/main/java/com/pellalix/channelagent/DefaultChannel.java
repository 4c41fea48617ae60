/*
 * Each abstract call gets an empty body and the lifecycle hooks are inherited, so onBackPressed
 * keeps returning true.
 */
package com.pellalix.channelagent;

import com.pellalix.Bean.BehaveiousInfo;

/**
 * Used when no agent class is configured: every call does nothing.
 */
public class DefaultChannel extends AccessorIF {
    @Override
    public void Init() {
    }

    @Override
    public void Login() {
    }

    @Override
    public void logOut() {
    }

    @Override
    public void Advert(AdRequest request) {
    }

    @Override
    public void Mai(MaiRequest request) {
    }

    @Override
    public void Behaveious(BehaveiousInfo info) {
    }

    @Override
    public void OnMessage(String type, String msg) {
    }
}
