/*
 * Calls onEndCreate right after the platform's onCreate, so a subclass acts once the activity
 * exists. The base onEndCreate does nothing.
 */
package com.pellalix;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher base: once created it hands over to onEndCreate, which the game's launcher overrides.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onEndCreate();
    }

    public void onEndCreate() {
    }
}
