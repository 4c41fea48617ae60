/*
 * Builds the email sign-in screen inside the login dialog. onCreateView inflates the layout, wires
 * every control in initViews, then fills the saved-account dropdown from LoginManager's stored
 * login results. A login tap runs handleLogin's checks in order; once all pass, it hands the
 * credentials to LoginManager with this fragment as the callback, so the result comes back through
 * onSuccess or onError, which clear the loading state. Register, forgot-password and the close
 * after a successful login are delegated to the parent LoginDialog, and the EMAIL callback is
 * dropped from LoginManager when the view is destroyed. Ten quick taps on the title open the
 * AppLovin mediation debugger and turn on SDK logging.
 */
package com.hy.sdk.ui.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.sdk.AppLovinSdk;
import com.hy.sdk.HYSdkApplication;
import com.hy.sdk.bean.HYLoginResult;
import com.hy.sdk.core.login.HYLoginType;
import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.data.model.AccountItem;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.ui.adapter.AccountListAdapter;
import com.hy.sdk.ui.dialog.LoginDialog;
import com.hy.sdk.ui.utils.ResourceUtils;
import com.hy.sdk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class EmailLoginFragment extends BaseLoginFragment implements LoginManager.LoginCallback {

    /**
     * Number of title taps needed, each within CLICK_TIMEOUT milliseconds of the one before,
     * before handleTitleClick opens the debug tools.
     */
    private static final int REQUIRED_CLICKS = 10;
    private static final long CLICK_TIMEOUT = 3000; // 3秒内完成所有点击
    private EditText etEmail;
    private EditText etPassword;
    private ListView accountListView;
    private View dropdownButton;
    private AccountListAdapter accountAdapter;
    /**
     * Handed to accountAdapter and also indexed by position in the item click handler;
     * initAccountList clears and refills this same list and then notifies the adapter.
     */
    private List<AccountItem> accountList = new ArrayList<>();
    private CheckBox cbAgreement;
    /**
     * Only toggleDropdown flips this flag, and it drives both the list visibility and the arrow
     * rotation, so both stay in step.
     */
    private boolean isDropdownVisible = false;

    /**
     * Length of the current burst of title taps and the time of the last tap in epoch
     * milliseconds, both read and updated only by handleTitleClick.
     */
    private int titleClickCount = 0;
    private long lastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("fragment_email_login"), container, false);
        // initViews must run first, because initAccountList calls notifyDataSetChanged on the
        // adapter that initViews creates.
        initViews(view);
        initAccountList();
        return view;
    }

    /**
     * The checks run in a fixed order: agreement, empty email, email format, empty password, then
     * length. Only the first failure is toasted before returning. The trimmed values are both
     * checked and sent, so a password typed as " abc123 " is submitted as "abc123".
     */
    private void handleLogin() {
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        // 验证输入
        if (!cbAgreement.isChecked()) {
            showToast(ResourceUtils.getString("error_agree_protocol"));
            return;
        }

        if (email.isEmpty()) {
            showToast(ResourceUtils.getString("error_empty_email"));
            return;
        }

        if (!ViewUtils.isValidEmail(email)) {
            showToast(ResourceUtils.getString("error_invalid_email"));
            return;
        }

        if (password.isEmpty()) {
            showToast(ResourceUtils.getString("error_empty_password"));
            return;
        }

        // Bounds apply after trimming: 5 characters fail, 6 and 20 pass, 21 fails.
        if (password.length() < 6 || password.length() > 20) {
            showToast(ResourceUtils.getString("error_password_length"));
            return;
        }

        // loginCallback is optional; the request below is sent even when nothing listens for the
        // start event.
        if (loginCallback != null) {
            loginCallback.onLoginStart(HYLoginType.EMAIL);
        }
        showLoading(true);
        // The result arrives later through onSuccess or onError, which hide the loading state
        // shown just above.
        LoginManager.getInstance().loginWithEmail(email, password, this);
    }

    /**
     * The gap is measured from the previous tap, not from the first one. A tap more than 3000 ms
     * after the last one restarts the count at one, so taps at 0, 500, ... 4500 ms reach ten,
     * while a 3500 ms pause starts over. After firing, the count is back at zero, so another ten
     * taps are needed.
     */
    private void handleTitleClick() {
        long currentTime = System.currentTimeMillis();

        // 如果超过超时时间，重置计数
        if (currentTime - lastClickTime > CLICK_TIMEOUT) {
            titleClickCount = 0;
        }

        lastClickTime = currentTime;
        titleClickCount++;

        // 达到目标点击数，切换debug模式
        if (titleClickCount >= REQUIRED_CLICKS) {
            // 重置状态
            titleClickCount = 0;
            // 切换debug模式
            toggleDebugMode();
        }
    }

    /**
     * Keeps only stored results whose getD().getAccountType() is 1 and turns each into an EMAIL
     * AccountItem holding its account, account name and password. A null or empty result list
     * leaves the dropdown empty.
     */
    private void initAccountList() {
        accountList.clear();
        List<HYLoginResult> resultList = LoginManager.getInstance().getAllLoginInfo();
        if (resultList != null && !resultList.isEmpty()) {
            for (HYLoginResult result : resultList) {
                if (result.getD().getAccountType()==1) {
                    accountList.add(new AccountItem(result.getD().getAccount(), HYLoginType.EMAIL, result.getD().getAccountName(), result.getD().getPassword()));
                }
            }
        }
        // Runs even when nothing was added, so entries cleared above also vanish from the shown
        // list.
        accountAdapter.notifyDataSetChanged();
    }

    private void initViews(View view) {
        // 顶部导航
        view.findViewById(ResourceUtils.getId("btn_back")).setOnClickListener(v -> navigateBack());

        // 输入框
        etEmail = view.findViewById(ResourceUtils.getId("et_email"));
        etPassword = view.findViewById(ResourceUtils.getId("et_password"));

        // 账号列表
        accountListView = view.findViewById(ResourceUtils.getId("account_list"));
        dropdownButton = view.findViewById(ResourceUtils.getId("btn_dropdown_menu"));
        dropdownButton.setOnClickListener(v -> toggleDropdown());

        // 初始化适配器
        accountAdapter = new AccountListAdapter(getContext(), accountList);
        accountListView.setAdapter(accountAdapter);
        // Copies the chosen entry's account name into the email field and closes the dropdown; the
        // password field is left unchanged.
        accountListView.setOnItemClickListener((parent, itemView, position, id) -> {
            AccountItem selectedAccount = accountList.get(position);
            etEmail.setText(selectedAccount.getAccountName());
            toggleDropdown();
        });

        // 登录按钮
        view.findViewById(ResourceUtils.getId("btn_login")).setOnClickListener(v -> handleLogin());

        // 注册和忘记密码
        TextView tvRegister = view.findViewById(ResourceUtils.getId("tv_register"));
        TextView tvForgotPassword = view.findViewById(ResourceUtils.getId("tv_forgot_password"));
        tvRegister.setOnClickListener(v -> navigateToRegister());
        tvForgotPassword.setOnClickListener(v -> navigateToForgotPassword());

        // 协议
        cbAgreement = view.findViewById(ResourceUtils.getId("cb_agreement"));
        // Depends on cbAgreement being assigned on the line above, since setupAgreementText writes
        // into it.
        setupAgreementText();

        TextView titleText = view.findViewById(ResourceUtils.getId("login_title"));
        // Each title tap feeds the burst counter in handleTitleClick.
        titleText.setOnClickListener(v -> handleTitleClick());

    }

    /**
     * Does nothing unless the fragment is hosted as a child of LoginDialog; the same holds for
     * navigateToRegister.
     */
    private void navigateToForgotPassword() {
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).navigateToForgotPassword();
        }
    }

    private void navigateToRegister() {
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).navigateToRegister();
        }
    }

    private void setupAgreementText() {
        // Starts checked, so the agreement check in handleLogin passes unless the user unticks the
        // box.
        cbAgreement.setChecked(true);


        String userAgreement = ResourceUtils.getString("user_agreement");
        String privacyPolicy = ResourceUtils.getString("privacy_policy");
        // login_agreement is a format string whose two %s slots take the two link labels. The
        // labels are then searched for again below to place the clickable spans.
        String fullText = String.format(ResourceUtils.getString("login_agreement"), userAgreement, privacyPolicy);

        SpannableString spannableString = new SpannableString(fullText);

        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (loginCallback != null) {
                    loginCallback.onUserAgreementClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ResourceUtils.getColor("link_text_color"));
                ds.setUnderlineText(false);
            }
        };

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

        // Each span covers the first occurrence of its label. For example, an 8-character label
        // found at index 12 spans indices 12 through 19, with the end value 20 exclusive.
        int agreementStart = fullText.indexOf(userAgreement);
        int agreementEnd = agreementStart + userAgreement.length();
        int privacyStart = fullText.indexOf(privacyPolicy);
        int privacyEnd = privacyStart + privacyPolicy.length();

        spannableString.setSpan(userAgreementSpan, agreementStart, agreementEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicySpan, privacyStart, privacyEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        cbAgreement.setText(spannableString);
        // LinkMovementMethod is what routes taps on the spans to their onClick. The transparent
        // highlight stops a tapped link from being painted with a selection colour.
        cbAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        cbAgreement.setHighlightColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * Only ever enables. It opens the AppLovin mediation debugger for the current activity, turns
     * HYUtils logging on and toasts "Debug Mode: Enabled"; nothing here turns logging back off.
     */
    private void toggleDebugMode() {
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(HYSdkApplication.getCurrentActivity());
        appLovinSdk.showMediationDebugger();
        HYUtils.getInstance().setShowLog(true);
        String message = String.format("Debug Mode: %s",  "Enabled");
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void toggleDropdown() {
        // Shared by the dropdown button and the item click, so choosing an account also closes the
        // list. The arrow turns to 180 degrees when the list is open and back to 0 when closed,
        // over 200 ms.
        isDropdownVisible = !isDropdownVisible;

        // 切换列表显示/隐藏
        accountListView.setVisibility(isDropdownVisible ? View.VISIBLE : View.GONE);

        // 切换下拉按钮的旋转状态
        dropdownButton.animate()
                .rotation(isDropdownVisible ? 180f : 0f)
                .setDuration(200)
                .start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks LoginManager to drop its EMAIL callback once this view is gone.
        LoginManager.getInstance().removeCallback(HYLoginType.EMAIL);
    }

    @Override
    public void onSuccess(Object loginResult) {
        // Loading is hidden and the dialog closed only when the parent is a LoginDialog.
        if (getParentFragment() instanceof LoginDialog) {
            showLoading(false);
            ((LoginDialog) getParentFragment()).dismiss();
        }
    }

    @Override
    public void onError(String error) {
        // The error string from LoginManager is toasted without changes.
        showLoading(false);
        showToast(error);
    }
}
