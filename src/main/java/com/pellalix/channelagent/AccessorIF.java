/*
 * Defines seven abstract game calls that every agent must implement, and the activity lifecycle
 * hooks, which an agent overrides only when it needs them.
 */
package com.pellalix.channelagent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pellalix.Bean.BehaveiousInfo;

/**
 * Base of the channel agents that Accessor forwards the game's calls to. Lifecycle steps do nothing
 * unless an agent overrides them.
 */
public abstract class AccessorIF {
    public abstract void Init();

    public abstract void Login();

    public abstract void logOut();

    /**
     * Advert and Mai take request objects, and Behaveious takes the parsed BehaveiousInfo;
     * OnMessage alone gets the raw type and msg strings.
     */
    public abstract void Advert(AdRequest request);

    public abstract void Mai(MaiRequest request);

    public abstract void Behaveious(BehaveiousInfo info);

    public abstract void OnMessage(String type, String msg);

    public void attachBaseContext(Context baseContext) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    /**
     * true hands the press to Accessor's default handling.
     */
    public boolean onBackPressed() {
        return true;
    }
}
