/*
 * Shows the first login screen with Facebook, Apple, Google, email and guest entries, and the
 * agreement checkbox gates every entry except email. Facebook, Google and guest taps report the
 * start to loginCallback, show loading and call LoginManager with this fragment as the callback,
 * so all three results land in the shared onSuccess and onError. Apple only reports the start, and
 * email hands over to the parent LoginDialog. LoginManager switches decide whether the Facebook
 * and Google buttons show, and their callback types are dropped when the view is destroyed.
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

import com.hy.sdk.core.login.HYLoginType;
import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.ui.dialog.LoginDialog;
import com.hy.sdk.ui.utils.ResourceUtils;

public class MainLoginFragment extends BaseLoginFragment implements LoginManager.LoginCallback {

    /**
     * Assigned in setupAgreementText rather than directly in initViews. Every login handler reads
     * it, so setupAgreementText must have run before any tap.
     */
    private CheckBox cbAgreement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("fragment_main_login"), container, false);
        initViews(view);
        return view;
    }

    /**
     * Only reports the APPLE start to loginCallback. No loading is shown and no LoginManager call
     * is made, so no result reaches onSuccess or onError from here.
     */
    private void handleAppleLogin() {
        if (!cbAgreement.isChecked()) {
            showToast(ResourceUtils.getString("error_agree_protocol"));
            return;
        }
        if (loginCallback != null) {
            loginCallback.onLoginStart(HYLoginType.APPLE);
        }
    }

    private void handleFacebookLogin() {
        if (!cbAgreement.isChecked()) {
            showToast(ResourceUtils.getString("error_agree_protocol"));
            return;
        }
        if (loginCallback != null) {
            loginCallback.onLoginStart(HYLoginType.FACEBOOK);
        }
        showLoading(true);
        // Passes "login" and this fragment to LoginManager, so the outcome returns through
        // onSuccess or onError, as with Google and guest.
        LoginManager.getInstance().facebookLogin("login",this);
    }

    private void handleGoogleLogin() {
        if (!cbAgreement.isChecked()) {
            showToast(ResourceUtils.getString("error_agree_protocol"));
            return;
        }
        if (loginCallback != null) {
            loginCallback.onLoginStart(HYLoginType.GOOGLE);
        }
        showLoading(true);
        LoginManager.getInstance().googleLogin("login",this);
    }

    /**
     * Same order as the other handlers: the agreement check, then the start report, then loading,
     * then the LoginManager call.
     */
    private void handleGuestLogin() {
        if (!cbAgreement.isChecked()) {
            showToast(ResourceUtils.getString("error_agree_protocol"));
            return;
        }
        if (loginCallback != null) {
            loginCallback.onLoginStart(HYLoginType.GUEST);
        }
        showLoading(true);
        LoginManager.getInstance().guestLogin(false, this);
    }

    private void initViews(View view) {
        // Facebook登录
        View btnFacebook = view.findViewById(ResourceUtils.getId("btn_facebook_login"));
        btnFacebook.setOnClickListener(v -> handleFacebookLogin());
        // INVISIBLE rather than GONE keeps the hidden button's space, so the other buttons do not
        // shift when Facebook or Google is switched off.
        btnFacebook.setVisibility(LoginManager.getInstance().isOpenFacebook() ? View.VISIBLE : View.INVISIBLE);

        // Apple登录
        View btnApple = view.findViewById(ResourceUtils.getId("btn_apple_login"));
        btnApple.setOnClickListener(v -> handleAppleLogin());

        // Google登录
        View btnGoogle = view.findViewById(ResourceUtils.getId("btn_google_login"));
        btnGoogle.setOnClickListener(v -> handleGoogleLogin());
        btnGoogle.setVisibility(LoginManager.getInstance().isOpenGoogle() ? View.VISIBLE : View.INVISIBLE);

        // 邮箱登录
        View btnEmail = view.findViewById(ResourceUtils.getId("btn_email_login"));
        btnEmail.setOnClickListener(v -> navigateToEmailLogin());

        // 游客登录
        View btnGuest = view.findViewById(ResourceUtils.getId("btn_guest_login"));
        btnGuest.setOnClickListener(v -> handleGuestLogin());

        // 用户协议和隐私政策
        setupAgreementText(view);
    }

    private void navigateToEmailLogin() {
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).navigateToEmailLogin();
        }
    }

    private void setupAgreementText(View rootView) {
        // Initialize the CheckBox
        cbAgreement = rootView.findViewById(ResourceUtils.getId("cb_agreement"));

        // Get the resource string
        String userAgreement = ResourceUtils.getString("user_agreement");
        String privacyPolicy = ResourceUtils.getString("privacy_policy");
        String fullText = String.format(ResourceUtils.getString("login_agreement"), userAgreement, privacyPolicy);

        // Create the SpannableString
        SpannableString spannableString = new SpannableString(fullText);

        // Checked by default, so the login buttons work until the user unticks the box.
        cbAgreement.setChecked(true);
        // Create span for user agreement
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

        // Create span for privacy policy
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

        // Apply spans
        int agreementStart = fullText.indexOf(userAgreement);
        // Span ranges run from the label's first index in the formatted text up to, but not
        // including, that index plus the label length.
        int agreementEnd = agreementStart + userAgreement.length();
        int privacyStart = fullText.indexOf(privacyPolicy);
        int privacyEnd = privacyStart + privacyPolicy.length();

        spannableString.setSpan(userAgreementSpan, agreementStart, agreementEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicySpan, privacyStart, privacyEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Set the spannable text to the CheckBox
        cbAgreement.setText(spannableString);

        // Enable link movement and disable highlight
        cbAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Transparent highlight keeps a tapped link from flashing a selection colour.
        cbAgreement.setHighlightColor(android.graphics.Color.TRANSPARENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the three callback types this screen passes to LoginManager; APPLE and EMAIL are
        // not removed here.
        LoginManager.getInstance().removeCallback(HYLoginType.GUEST);
        LoginManager.getInstance().removeCallback(HYLoginType.FACEBOOK);
        LoginManager.getInstance().removeCallback(HYLoginType.GOOGLE);
    }

    @Override
    public void onSuccess(Object loginResult) {
        // Reports GUEST to loginCallback for every success, whether guest, Facebook or Google
        // started it, then hides loading and closes through dismissDialog.
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(HYLoginType.GUEST);
        }
        showLoading(false);
        dismissDialog();
    }

    @Override
    public void onError(String error) {
        showLoading(false);
        // Error "1" opens the account-deleted message dialog, "2" shows the
        // error_use_login_deleted_account text, and any other string is toasted as-is. equals is
        // called on error, so it must not be null.
        if (error.equals("1")) {
            showAccountDeletedMessageDialog();
        } else if (error.equals("2")) {
            showToast(getString(ResourceUtils.getStringId("error_use_login_deleted_account")));
        } else {
            showToast(error);
        }
    }
}
