package com.hy.sdk.ui.fragment;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.hy.sdk.ui.dialog.LoginDialog;

/**
 * 基础登录Fragment
 * 所有登录相关Fragment的基类，提供通用功能和方法
 */
public abstract class BaseLoginFragment extends Fragment {
    
    /**
     * 登录回调
     */
    protected LoginDialog.LoginCallback loginCallback;

    /**
     * 关闭对话框
     */
    protected void dismissDialog() {
        // Navigation and dismissal work only while a LoginDialog hosts this fragment as its
        // parent; otherwise these calls do nothing.
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).dismiss();
        }
    }

    /**
     * 返回到上一个Fragment
     */
    protected void navigateBack() {
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).navigateBack();
        }
    }

    /**
     * 设置登录回调
     */
    public void setLoginCallback(LoginDialog.LoginCallback callback) {
        this.loginCallback = callback;
    }

    /**
     * 显示账号被删除的提示对话框
     */
    public void showAccountDeletedMessageDialog() {
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).showAccountDeletedMessageDialog();
        }
    }
    
    /**
     * 显示加载指示器
     * @param show 是否显示
     */
    protected void showLoading(boolean show) {
        // Login results may arrive off the main thread, so UI work is posted to it. A result that
        // arrives after the fragment detached (getActivity is null then) shows nothing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (getParentFragment() instanceof LoginDialog) {
                if (show) {
                    ((LoginDialog) getParentFragment()).showProgress();
                } else {
                    ((LoginDialog) getParentFragment()).hideProgress();
                }
            }
        });
    }
    
    /**
     * 显示Toast提示
     * @param message 提示消息
     */
    protected void showToast(String message) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (getParentFragment() instanceof LoginDialog) {
                // The toast appears only while a LoginDialog hosts the fragment.
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
