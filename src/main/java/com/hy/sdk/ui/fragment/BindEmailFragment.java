/*
 * Collects an email and a password, checks them and the agreement checkbox, then asks LoginManager
 * to bind the email with this fragment as the callback. setupAgreementText turns the agreement
 * label into text with two tappable spans, which forward to loginCallback's user-agreement and
 * privacy-policy handlers. The bind result comes back through onSuccess or onError, which show a
 * message dialog in the parent LoginDialog. On confirm, success closes the whole dialog and
 * failure returns to the previous screen.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.ui.dialog.LoginDialog;
import com.hy.sdk.ui.utils.ResourceUtils;
import com.hy.sdk.ui.utils.ViewUtils;

/**
 * 邮箱绑定界面
 * 负责处理邮箱账号的绑定功能
 */
public class BindEmailFragment extends BaseLoginFragment implements LoginManager.LoginCallback {
    // UI组件
    private EditText etEmail;           // 邮箱输入框
    private EditText etPassword;        // 密码输入框
    private CheckBox cbAgreement;       // 协议同意复选框
    private Button btnBind;             // 绑定按钮
    private ImageView btnBack;          // 返回按钮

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
        View view = inflater.inflate(ResourceUtils.getLayoutId("fragment_bind_email"), container, false);
        initViews(view);
        return view;
    }

    /**
     * 初始化视图和事件监听
     * @param view 根视图
     */
    private void initViews(View view) {
        // 初始化UI组件
        etEmail = view.findViewById(ResourceUtils.getId("et_email"));
        etPassword = view.findViewById(ResourceUtils.getId("et_password"));
        cbAgreement = view.findViewById(ResourceUtils.getId("cb_agreement"));
        btnBind = view.findViewById(ResourceUtils.getId("btn_bind"));
        btnBack = view.findViewById(ResourceUtils.getId("btn_back"));

        // 设置协议文本
        setupAgreementText();

        // 设置返回按钮点击事件
        btnBack.setOnClickListener(v -> {
            // Does the same as the base class's navigateBack, written inline.
            if (getParentFragment() instanceof LoginDialog) {
                ((LoginDialog) getParentFragment()).navigateBack();
            }
        });

        // 设置绑定按钮点击事件
        btnBind.setOnClickListener(v -> {
            // Both fields are trimmed, so a password made only of spaces counts as empty.
            String email = etEmail.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            // Checks run in order (email format, password, agreement); the first failure shows its
            // toast and stops, so each tap shows at most one message.
            if (!ViewUtils.isValidEmail(email)) {
                Toast.makeText(getContext(), ResourceUtils.getString("email_tip"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                Toast.makeText(getContext(), ResourceUtils.getString("password_hint"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!cbAgreement.isChecked()) {
                Toast.makeText(getContext(), ResourceUtils.getString("error_agree_protocol"), Toast.LENGTH_SHORT).show();
                return;
            }

            bindEmail(email, password);
        });
    }

    /**
     * 设置协议文本，添加可点击的用户协议和隐私政策链接
     */
    private void setupAgreementText() {
        // 默认选中
        cbAgreement.setChecked(true);

        // 创建可点击的SpannableString
        String userAgreementText = ResourceUtils.getString("user_agreement");
        String privacyPolicyText = ResourceUtils.getString("privacy_policy");
        // The two link texts are passed as format arguments, and their positions are found
        // afterwards by searching the formatted result.
        String agreementText = String.format(ResourceUtils.getString("login_agreement"),
                userAgreementText,
                privacyPolicyText);
        SpannableString spannableString = new SpannableString(agreementText);

        // 用户协议点击事件
        ClickableSpan userAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Taps are ignored when no loginCallback has been set.
                if (loginCallback != null) {
                    loginCallback.onUserAgreementClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look with the resource colour and no underline.
                ds.setColor(ResourceUtils.getColor("link_text_color"));
                ds.setUnderlineText(false);
            }
        };

        // 隐私政策点击事件
        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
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

        // 获取协议文本的索引位置
        int userAgreementStart = agreementText.indexOf(userAgreementText);
        // End offsets are exclusive; e.g. link text 5 characters long found at index 11 gives a
        // span from 11 to 16. indexOf returns the first occurrence of each text in the sentence.
        int userAgreementEnd = userAgreementStart + userAgreementText.length();
        int privacyPolicyStart = agreementText.indexOf(privacyPolicyText);
        int privacyPolicyEnd = privacyPolicyStart + privacyPolicyText.length();

        // 设置点击事件
        spannableString.setSpan(userAgreementClick, userAgreementStart, userAgreementEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        spannableString.setSpan(privacyPolicyClick, privacyPolicyStart, privacyPolicyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置点击文本
        cbAgreement.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not get taps; the transparent
        // highlight removes the tint on a tapped link.
        cbAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        // 去除点击时的高亮背景
        cbAgreement.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * 执行绑定邮箱操作
     * @param email 邮箱地址
     * @param password 密码
     */
    private void bindEmail(String email, String password) {
        // 调用LoginManager进行邮箱绑定
        LoginManager.getInstance().bindEmail(email, password, this);
    }

    @Override
    public void onSuccess(Object data) {
        // No loading indicator is shown for this bind, so success goes straight to the message
        // dialog.
        onBindSuccess();
    }

    @Override
    public void onError(String error) {
        // error must be non-null: "1" opens the account-deleted dialog with no failure message,
        // "2" becomes a localized deleted-account message, and any other text is shown as given.
        if (error.equals("1")) {
            showAccountDeletedMessageDialog();
        } else if (error.equals("2")) {
            onBindFailed(getString(ResourceUtils.getStringId("error_use_login_deleted_account")));
        } else {
            onBindFailed(error);
        }
    }

    /**
     * 绑定成功回调
     * 显示成功信息，确认后关闭对话框
     */
    public void onBindSuccess() {
        // Confirming the success message dismisses the whole dialog; outside a LoginDialog nothing
        // is shown.
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).showMessageDialog(getString(ResourceUtils.getStringId("bind_success")), getString(ResourceUtils.getStringId("btn_i_know")), this::dismissDialog);
        }
    }

    /**
     * 绑定失败回调
     * 显示错误信息，确认后返回上一页
     * @param error 错误信息
     */
    public void onBindFailed(String error) {
        // Confirming a failure goes back one screen instead of closing the dialog.
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).showMessageDialog(error, getString(ResourceUtils.getStringId("btn_i_know")), this::navigateBack);
        }
    }
}
