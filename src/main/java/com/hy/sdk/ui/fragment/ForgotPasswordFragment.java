/*
 * Lets the user ask for a password reset by email. The confirm button trims and validates the
 * address, shows loading and passes the address to LoginManager.resetPwdRequest with this fragment
 * as the callback. On success the parent LoginDialog moves to its reset-success screen; on error
 * the message is toasted and loading is hidden.
 */
package com.hy.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.ui.dialog.LoginDialog;
import com.hy.sdk.ui.utils.ResourceUtils;
import com.hy.sdk.ui.utils.ViewUtils;

public class ForgotPasswordFragment extends BaseLoginFragment implements LoginManager.LoginCallback {

    private EditText etEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("fragment_forgot_password"), container, false);
        initViews(view);
        return view;
    }

    /**
     * Stops at the first failing check, empty before format, so a blank field shows only the
     * empty-email message.
     */
    private void handleResetPassword() {
        String email = etEmail.getText().toString().trim();
        if (email.isEmpty()) {
            showToast(ResourceUtils.getString("error_empty_email"));
            return;
        }

        if (!ViewUtils.isValidEmail(email)) {
            showToast(ResourceUtils.getString("error_invalid_email"));
            return;
        }

        showLoading(true);
        // The reply comes back through onSuccess or onError, and both hide the loading state set
        // just above.
        LoginManager.getInstance().resetPwdRequest(email,this);
    }

    private void initViews(View view) {
        // 返回按钮
        view.findViewById(ResourceUtils.getId("btn_back")).setOnClickListener(v -> navigateBack());

        // 邮箱输入框
        etEmail = view.findViewById(ResourceUtils.getId("et_email"));

        // 确认按钮
        view.findViewById(ResourceUtils.getId("btn_confirm")).setOnClickListener(v -> handleResetPassword());
    }

    @Override
    public void onSuccess(Object loginResult) {
        showLoading(false);
        // Navigation happens only inside a LoginDialog; loading is hidden in either case.
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).navigateToResetPasswordSuccess();
        }
    }

    @Override
    public void onError(String error) {
        showLoading(false);
        showToast(error);
    }
}
