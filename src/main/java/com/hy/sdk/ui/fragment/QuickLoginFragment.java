/*
 * Logs in again with the last stored account as soon as the view is built, showing the account
 * name, a status line and a spinner. initViews starts LoginManager.QuickLogin with this fragment
 * as the callback. On success a welcome line appears, and after DISMISS_DELAY a slide-out
 * animation plays and then closes the dialog. Most failures send the parent LoginDialog back to
 * the main login screen. The delayed close runs on a main-looper Handler whose pending posts are
 * cleared in onDestroyView.
 */
package com.hy.sdk.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hy.sdk.core.login.HYLoginType;
import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.ui.dialog.LoginDialog;
import com.hy.sdk.ui.utils.ResourceUtils;

public class QuickLoginFragment extends BaseLoginFragment implements LoginManager.LoginCallback {

    private static final int DISMISS_DELAY = 2000; // 2 seconds delay before dismiss
    /**
     * Bound to the main looper, so the delayed dismiss touches views on the UI thread;
     * onDestroyView empties its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View rootView;
    private TextView tvAccount;
    private TextView tvStatus;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtils.getLayoutId("fragment_quick_login"), container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * dismissDialog is called only when the animation ends. If rootView is null the animation
     * never starts and the dialog stays open.
     */
    private void dismiss() {
        // 加载消失动画
        Animation animation = AnimationUtils.loadAnimation(getContext(), ResourceUtils.getAnimId("slide_up_fade_out"));

        // 添加动画监听器
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissDialog();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 播放动画
        if (rootView != null) {
            rootView.startAnimation(animation);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending callback and message, so a queued dismiss never runs
        // against a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews(View view) {
        tvAccount = view.findViewById(ResourceUtils.getId("tv_account"));
        tvStatus = view.findViewById(ResourceUtils.getId("tv_status"));
        progressBar = view.findViewById(ResourceUtils.getId("progress_bar"));

        // Set initial values
        tvAccount.setText(getAccountName());
        tvStatus.setText(ResourceUtils.getString("quick_login_title"));
        progressBar.setVisibility(View.VISIBLE);

        // Start quick login process
        if (loginCallback != null) {
            loginCallback.onLoginStart(HYLoginType.QuickLogin);
        }
        // Login starts during view setup, so it runs again each time the view is recreated; the
        // credentials come from the last stored login.
        LoginManager.getInstance().QuickLogin(getAccount(), getPassword(), this);
    }

    // Handle login failure
    private void onLoginFailed() {
        // Return to main login view
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).showMainLoginFragment();
        }
    }

    // Handle successful login
    private void onLoginSuccess() {
        // Nothing is shown or posted once the view is gone (getView is null after onDestroyView).
        if (getView() != null && tvStatus != null && progressBar != null) {
            tvStatus.setText(ResourceUtils.getString("quick_login_welcome"));
            progressBar.setVisibility(View.GONE);

            // Wait 2 seconds then dismiss the dialog
            handler.postDelayed(this::dismiss, DISMISS_DELAY);
        }
    }

    // Credentials of the last logged-in account
    public String getAccount() {
        // Requires a non-null getLastLoginInfo() and getD(), since each getter dereferences both
        // on every call.
        return LoginManager.getInstance().getLastLoginInfo().getD().getAccount();
    }

    public String getAccountName() {
        return LoginManager.getInstance().getLastLoginInfo().getD().getAccountName();
    }

    public String getPassword() {
        return LoginManager.getInstance().getLastLoginInfo().getD().getPassword();
    }

    @Override
    public void onSuccess(Object loginResult) {
        onLoginSuccess();
    }

    @Override
    public void onError(String error) {
        // Error "1" shows the account-deleted dialog and returns without going back. Error "2" and
        // every other error are toasted, and then onLoginFailed switches LoginDialog to the main
        // login fragment.
        if (error.equals("1")) {
            showAccountDeletedMessageDialog();
            return;
        } else if (error.equals("2")) {
            showToast(getString(ResourceUtils.getStringId("error_use_login_deleted_account")));
        } else {
            showToast(error);
        }
        onLoginFailed();
    }
}
