/*
 * Offers Google, Facebook and email binding for the current account. Google and Facebook taps show
 * loading and call LoginManager with the "bind" mode and this fragment as the callback, so the
 * outcome lands in onSuccess or onError. Those hide loading and hand off to onBindSuccess or
 * onBindFailed, which re-enable the buttons and show a message dialog in the parent LoginDialog.
 * Email taps instead move the parent dialog to the email binding screen.
 */
package com.hy.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hy.sdk.core.login.HYLoginType;
import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.ui.dialog.LoginDialog;
import com.hy.sdk.ui.utils.ResourceUtils;

/**
 * 绑定账号界面
 * 负责显示和处理账号绑定逻辑，支持邮箱、Facebook和Google账号绑定
 */
public class BindAccountFragment extends BaseLoginFragment implements LoginManager.LoginCallback {

    // 视图组件
    private Button btnBindGoogle;   // Google绑定按钮
    private Button btnBindFacebook; // Facebook绑定按钮
    private Button btnBindEmail;    // 邮箱绑定按钮

    @Override
    public void onSuccess(Object data) {
        // onBindSuccess then re-enables the buttons and shows a dialog whose confirm closes the
        // whole LoginDialog.
        showLoading(false);
        onBindSuccess();
    }

    @Override
    public void onError(String error) {
        // Buttons are re-enabled here even for "1", which opens the account-deleted dialog without
        // a failure message; "2" becomes a localized deleted-account message, and any other text
        // is shown as given.
        showLoading(false);
        setBindButtonsEnabled(true);
        if (error.equals("1")) {
            showAccountDeletedMessageDialog();
        } else if (error.equals("2")) {
            onBindFailed(getString(ResourceUtils.getStringId("error_use_login_deleted_account")));
        } else {
            onBindFailed(error);
        }
    }


    /**
     * 创建Fragment视图
     * @param inflater 布局加载器
     * @param container 父容器
     * @param savedInstanceState 保存的状态
     * @return 创建的视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("fragment_bind_account"), container, false);
        initViews(view);
        return view;
    }

    /**
     * 初始化视图组件和事件监听
     * @param view 根视图
     */
    private void initViews(View view) {
        // 初始化Google绑定按钮
        btnBindGoogle = view.findViewById(ResourceUtils.getId("btn_bind_google"));
        btnBindGoogle.setOnClickListener(v -> handleBindGoogle());
        // Google and Facebook buttons use INVISIBLE when turned off, keeping their space; the
        // email button keeps whatever visibility the layout gives it.
        if (LoginManager.getInstance().isOpenGoogle()) {
            btnBindGoogle.setVisibility(View.VISIBLE);
        } else {
            btnBindGoogle.setVisibility(View.INVISIBLE);
        }
        btnBindFacebook = view.findViewById(ResourceUtils.getId("btn_bind_facebook"));
        btnBindFacebook.setOnClickListener(v -> handleBindFacebook());
        if (!LoginManager.getInstance().isOpenFacebook()) {
            btnBindFacebook.setVisibility(View.INVISIBLE);
        } else {
            btnBindFacebook.setVisibility(View.VISIBLE);
        }
        btnBindEmail = view.findViewById(ResourceUtils.getId("btn_bind_email"));
        btnBindEmail.setOnClickListener(v -> handleBindEmail());
        view.findViewById(ResourceUtils.getId("btn_back")).setOnClickListener(v -> navigateBack());
    }
    
    /**
     * 处理Google账号绑定
     * 触发绑定开始回调并执行Google绑定流程
     */
    private void handleBindGoogle() {
        // Buttons are disabled only when a loginCallback is set, but loading and the Google flow
        // run either way.
        if (loginCallback != null) {
            // 禁用所有按钮
            setBindButtonsEnabled(false);
            loginCallback.onBindStart(HYLoginType.GOOGLE);
        }
        showLoading(true);
        // The "bind" mode string and this callback make the result arrive in onSuccess or onError
        // above.
        LoginManager.getInstance().googleLogin("bind", this);
    }

    /**
     * 处理Facebook账号绑定
     * 触发绑定开始回调并执行Facebook绑定流程
     */
    private void handleBindFacebook() {
        if (loginCallback != null) {
            // 禁用所有按钮
            setBindButtonsEnabled(false);
            loginCallback.onBindStart(HYLoginType.FACEBOOK);
        }
        showLoading(true);
        LoginManager.getInstance().facebookLogin("bind", this);
    }

    /**
     * 处理邮箱绑定
     * 触发绑定开始回调并切换到邮箱绑定界面
     */
    private void handleBindEmail() {
        // Disabling and navigation both sit inside the callback check, so with no loginCallback
        // the tap does nothing; no LoginManager call happens here, because the email screen
        // performs the bind.
        if (loginCallback != null) {
            // 禁用所有按钮
            setBindButtonsEnabled(false);
            loginCallback.onBindStart(HYLoginType.EMAIL);
            // 导航到邮箱绑定界面
            if (getParentFragment() instanceof LoginDialog) {
                ((LoginDialog) getParentFragment()).navigateToBindEmail();
            }
        }
    }

    /**
     * 设置所有绑定按钮的启用状态
     * @param enabled 是否启用
     */
    private void setBindButtonsEnabled(boolean enabled) {
        // Null checks cover calls that arrive before initViews has found the buttons.
        if (btnBindGoogle != null) {
            btnBindGoogle.setEnabled(enabled);
        }
        if (btnBindFacebook != null) {
            btnBindFacebook.setEnabled(enabled);
        }
        if (btnBindEmail != null) {
            btnBindEmail.setEnabled(enabled);
        }
    }

    /**
     * 绑定成功回调
     * 显示成功提示，确认后关闭对话框
     */
    public void onBindSuccess() {
        // 启用所有按钮
        setBindButtonsEnabled(true);
        // Confirming the success message dismisses the whole LoginDialog; outside a LoginDialog no
        // message appears.
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).showMessageDialog(getString(ResourceUtils.getStringId("bind_success")), getString(ResourceUtils.getStringId("btn_i_know")), this::dismissDialog);
        }
    }

    /**
     * 绑定失败回调
     * 显示错误提示信息并启用按钮
     * @param error 错误信息
     */
    public void onBindFailed(String error) {
        // 启用所有按钮
        setBindButtonsEnabled(true);
        // Confirming a failure only goes back one screen, unlike success, which closes the dialog.
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).showMessageDialog(error, getString(ResourceUtils.getStringId("btn_i_know")), this::navigateBack);
        }
    }
}
