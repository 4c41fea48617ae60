/*
 * start packs the page type and the extra data into an intent, and onCreate reads them back and
 * shows a single LoginDialog. Sign-in results that come back to this activity go to HYSdk, and
 * destroying the activity clears HYSdk's login state.
 */
package com.hy.sdk.ui.wrapper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.hy.sdk.HYSdk;
import com.hy.sdk.ui.dialog.LoginDialog;

import java.util.Map;

/**
 * Hosts LoginDialog for the login, account-center and webview pages, which the SDK opens from the
 * application context.
 */
public class FragmentActivityWrapper extends FragmentActivity {
    private static final String EXTRA_SHOW_TYPE = "show_type";
    private static final String EXTRA_PARAM = "param";

    public static void start(Context context, LoginDialog.DialogShowType type, Map<String, Object> extraData) {
        Bundle param = new Bundle();
        // Every value is stored as its String.valueOf text, so an Integer 5 arrives as "5" and a
        // null value as "null"; a null map sends an empty Bundle.
        if (extraData != null) {
            for (Map.Entry<String, Object> entry : extraData.entrySet()) {
                param.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Intent intent = new Intent(context, FragmentActivityWrapper.class);
        // Needed because callers pass the application context, which has no task to start an
        // activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_PARAM, param);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the dialog it was showing, so a dialog is
        // added only on the first creation; adding one again would show two.
        if (savedInstanceState == null) {
            LoginDialog dialog = LoginDialog.newInstance();
            dialog.setShowType((LoginDialog.DialogShowType) getIntent().getSerializableExtra(EXTRA_SHOW_TYPE),
                    getIntent().getBundleExtra(EXTRA_PARAM));
            dialog.show(getSupportFragmentManager(), "login_dialog");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook sign-in result comes back to this activity, which started it.
        HYSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the login, account-center and webview pages open again.
        HYSdk.resetLoginState();
    }
}
