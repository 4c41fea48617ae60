/*
 * Keeps the last created instance in a static field for code outside the activity, and shows the
 * loading layout as the whole content view. Every lifecycle callback goes to the platform first
 * and then to Accessor with the same arguments, so agents see each step after the activity has
 * handled it. Other code reaches the activity through Get() to set the loading tip, hide the
 * loading view or show a two-button dialog.
 */
package com.pellalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellalix.Bean.ProTipTextInfo;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.R;

/**
 * The game activity. It shows the loading screen, and hands each lifecycle step to Accessor.
 */
public class MainActivity extends Activity {
    /**
     * Null until the first onCreate; each later onCreate replaces it with the newer activity.
     */
    private static MainActivity instance;
    private View loadingView;

    public static MainActivity Get() {
        return instance;
    }

    public interface onDialog {
        void clickNo(DialogInterface dialog);

        void clickOk();
    }

    /**
     * Shown on the calling thread, unlike the two methods below, which post their work to the UI
     * thread. listener must not be null, because both buttons call it; only the negative button
     * passes the dialog.
     */
    public void showDialog(String title, String msg, String textConfirm, String textCancel, final onDialog listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(textConfirm, (dialog, which) -> listener.clickOk())
                .setNegativeButton(textCancel, (dialog, which) -> listener.clickNo(dialog))
                .show();
    }

    /**
     * Posted to the UI thread, so callers on other threads may use it. It needs onCreate to have
     * run first, because loadingView is set there.
     */
    public void setProTipText(final ProTipTextInfo info) {
        runOnUiThread(() -> ((TextView) loadingView.findViewById(R.id.pb_tip)).setText(info.text));
    }

    /**
     * Only the view's visibility changes: the loading layout stays as the content view, and
     * nothing shown here makes it visible again.
     */
    public void loadComplete() {
        runOnUiThread(() -> loadingView.setVisibility(View.GONE));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The platform calls attachBaseContext before onCreate, so Accessor gets the base context
        // before any other step.
        Accessor.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before Accessor.onCreate, which reaches this activity through Get().
        instance = this;
        // Inflated with no parent because it becomes the whole content view; setProTipText changes
        // the pb_tip view inside it.
        loadingView = getLayoutInflater().inflate(R.layout.activity_laoding, null);
        setContentView(loadingView);
        Accessor.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Accessor.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Accessor.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Accessor.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Accessor.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Accessor.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Accessor.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Accessor.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Accessor.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Accessor.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Accessor.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Accessor.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Accessor.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        // The game decides what Back does, so the activity is not finished here.
        Accessor.onBackPressed();
    }
}
