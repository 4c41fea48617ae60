/*
 * Launch activity that starts the Main helper before the base activity is created, then, when
 * onEndCreate fires, opens AppActivity with a fade and closes itself.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;

import com.android.support.Main;

public class GameActivity extends com.pellalix.GameActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Main.Start(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onEndCreate() {
        Intent intent = new Intent(this, AppActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
}
