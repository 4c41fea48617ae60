/*
 * Shows an email registration form inside the login flow and checks the entered fields locally.
 * Only when every check passes does it send the email and password to LoginManager, passing itself
 * as the callback. The agreement checkbox text carries two tappable links that forward to the base
 * class's loginCallback. Results come back through onSuccess or onError, which hide the progress
 * of the parent LoginDialog when the fragment is hosted in one.
 */
package com.hy.sdk.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.ui.dialog.LoginDialog;
import com.hy.sdk.ui.utils.ResourceUtils;
import com.hy.sdk.ui.utils.ViewUtils;

public class RegisterFragment extends BaseLoginFragment implements LoginManager.LoginCallback {
    private EditText etEmail;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private CheckBox cbAgreement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("fragment_register"), container, false);
        initViews(view);
        return view;
    }

    /**
     * The back button and the "to login" link both lead to navigateBack, and the view with id
     * btn_login starts handleRegister. setupAgreementText must run after cbAgreement is assigned,
     * because it reads that field straight away.
     */
    private void initViews(View view) {
        view.findViewById(ResourceUtils.getId("btn_back")).setOnClickListener(v -> navigateBack());

        etEmail = view.findViewById(ResourceUtils.getId("et_email"));
        etPassword = view.findViewById(ResourceUtils.getId("et_password"));
        etConfirmPassword = view.findViewById(ResourceUtils.getId("et_confirm_password"));

        view.findViewById(ResourceUtils.getId("btn_login")).setOnClickListener(v -> handleRegister());
        view.findViewById(ResourceUtils.getId("tv_to_login")).setOnClickListener(v -> navigateBack());

        cbAgreement = view.findViewById(ResourceUtils.getId("cb_agreement"));
        setupAgreementText();
    }

    private void setupAgreementText() {
        // The box starts ticked, so handleRegister passes the agreement check unless the user
        // unticks it.
        cbAgreement.setChecked(true);

        String userAgreement = ResourceUtils.getString("user_agreement");
        String privacyPolicy = ResourceUtils.getString("privacy_policy");
        // After formatting, the login_agreement text must contain both names exactly as written,
        // because the link positions below are found by searching for them.
        String fullText = String.format(ResourceUtils.getString("login_agreement"), userAgreement, privacyPolicy);

        SpannableString spannableString = new SpannableString(fullText);

        // 用户协议点击事件
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (loginCallback != null) {
                    loginCallback.onUserAgreementClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Links are drawn in the link_text_color resource without an underline, replacing
                // ClickableSpan's default link look.
                ds.setColor(ResourceUtils.getColor("link_text_color"));
                ds.setUnderlineText(false);
            }
        };

        // 隐私政策点击事件
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (loginCallback != null) {
                    loginCallback.onPrivacyPolicyClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ResourceUtils.getColor("link_text_color"));
                ds.setUnderlineText(false);
            }
        };

        // 找到协议文本的位置
        int agreementStart = fullText.indexOf(userAgreement);
        int agreementEnd = agreementStart + userAgreement.length();

        int privacyStart = fullText.indexOf(privacyPolicy);
        int privacyEnd = privacyStart + privacyPolicy.length();

        // 设置点击区域
        spannableString.setSpan(userAgreementSpan, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicySpan, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        cbAgreement.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans never receive taps. The transparent
        // highlight stops a colored box from flashing behind a tapped link.
        cbAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        cbAgreement.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast: agreement,
     * empty email, email format, empty password, length, then match. All fields are trimmed first,
     * so "  abc123 " counts as six characters, and a confirmation that differs only in outer
     * spaces still matches.
     */
    private void handleRegister() {
        String email = etEmail.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        String confirmPwd = etConfirmPassword.getText().toString().trim();

        if (!cbAgreement.isChecked()) {
            showToast(ResourceUtils.getString("error_agree_protocol"));
            return;
        }

        // 验证邮箱
        if (TextUtils.isEmpty(email)) {
            showToast(ResourceUtils.getString("error_empty_email"));
            return;
        }
        if (!ViewUtils.isValidEmail(email)) {
            showToast(ResourceUtils.getString("error_invalid_email"));
            return;
        }

        // 验证密码
        if (TextUtils.isEmpty(pwd)) {
            showToast(ResourceUtils.getString("error_empty_password"));
            return;
        }
        // The allowed length is 6 to 20 inclusive: "abcdef" passes, while "abcde" (5 characters)
        // or any 21-character password fails.
        if (pwd.length() < 6 || pwd.length() > 20) {
            showToast(ResourceUtils.getString("error_password_length"));
            return;
        }
        if (!pwd.equals(confirmPwd)) {
            showToast(ResourceUtils.getString("error_password_not_match"));
            return;
        }

        // Loading is switched on before the request. The callbacks hide the parent dialog's
        // progress, and onDestroyView switches loading off if the view goes away first.
        showLoading(true);
        LoginManager.getInstance().registerLogin(email, pwd, this);
    }

    @Override
    public void onSuccess(Object data) {
        // Without a LoginDialog parent, success leaves the screen unchanged.
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).hideProgress();
            // 关闭整个对话框
            ((LoginDialog) getParentFragment()).dismiss();
        }
    }

    @Override
    public void onError(String message) {
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).hideProgress();
        }
        // The message from LoginManager is shown as a toast whatever the parent is.
        showToast(message);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView, so loading started by handleRegister does not outlive
        // this view.
        showLoading(false);
    }
}
