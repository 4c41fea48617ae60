/*
 * Shows the SDK's login and account screens as a full-screen, transparent dialog whose pages are
 * child fragments swapped in one container. setShowType must be called before the view is created,
 * because onCreateView uses the chosen type to load the first page. showQuickLogin,
 * showMainLoginFragment, showAccountCenter and showWebview replace the page without a back-stack
 * entry, while the navigate methods and showMessageDialog add one. Back and navigateBack step back
 * through those entries and close the dialog once the stack is empty, except that Back never
 * leaves the quick login page. Pages get the shared loginCallback, and dismissing the dialog
 * finishes a wrapper host activity and clears LoginManager's callbacks.
 */
package com.hy.sdk.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.hy.sdk.HYData;
import com.hy.sdk.HYSdkCallBack;
import com.hy.sdk.core.login.HYLoginType;
import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.ui.fragment.AccountCenterFragment;
import com.hy.sdk.ui.fragment.BindAccountFragment;
import com.hy.sdk.ui.fragment.BindEmailFragment;
import com.hy.sdk.ui.fragment.EmailLoginFragment;
import com.hy.sdk.ui.fragment.ForgotPasswordFragment;
import com.hy.sdk.ui.fragment.MainLoginFragment;
import com.hy.sdk.ui.fragment.MessageDialogFragment;
import com.hy.sdk.ui.fragment.QuickLoginFragment;
import com.hy.sdk.ui.fragment.RegisterFragment;
import com.hy.sdk.ui.fragment.WebViewFragment;
import com.hy.sdk.ui.utils.ResourceUtils;
import com.hy.sdk.ui.wrapper.FragmentActivityWrapper;

/**
 * 登录弹窗容器
 * 加载容器layout并管理Fragment切换
 */
public class LoginDialog extends DialogFragment {
    /**
     * Tags passed to some replace calls so those pages can be looked up with findFragmentByTag.
     */
    private static final String TAG_MAIN = "main";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_REGISTER = "register";
    private static final String TAG_ACCOUNT_CENTER = "account_center";
    private static final String TAG_BIND_EMAIL = "bind_email";
    private static final String TAG_BIND_ACCOUNT = "bind_account";
    private static final String TAG_FORGOT_PASSWORD = "forgot_password";
    private static final String TAG_FORGOT_PASSWORD_SUCCESS = "forgot_password_success";
    private static final String TAG_SWITCH_ACCOUNT = "switch_account";
    private static final String TAG_MESSAGE_DIALOG = "message_dialog";

    /**
     * Cached in onCreate; it is the same manager getChildFragmentManager returns, which some
     * methods call directly.
     */
    private FragmentManager childFragmentManager;
    /**
     * Set in onCreateView, so showProgress and hideProgress work only once the view exists.
     */
    private View loadingBar;
    /**
     * Handed to each page that takes a callback when that page is created.
     */
    private LoginCallback loginCallback;
    /**
     * Set by setShowType before the view is created; neither it nor param is kept in the saved
     * instance state.
     */
    private DialogShowType ShowType;
    private Bundle param;

    public static LoginDialog newInstance() {
        return new LoginDialog();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题、透明全屏主题
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The default callback built next replaces any callback set with setLoginCallback before
        // onCreate. Of its methods only three act: a login failure is reported to the game as
        // LOGIN_FAIL, and the two link clicks open web pages with a back-stack entry.
        childFragmentManager = getChildFragmentManager();
        
        // 初始化LoginCallback
        loginCallback = new LoginCallback() {
            @Override
            public void onLoginSuccess(HYLoginType loginType) {
            }
            @Override
            public void onLoginFailed(HYLoginType loginType, String error) {
                HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.LOGIN_FAIL, error);
            }
            @Override
            public void onPrivacyPolicyClick() {
                navigateToWebview(ResourceUtils.getString("url_privacy_policy"));
            }
            @Override
            public void onUserAgreementClick() {
                navigateToWebview(ResourceUtils.getString("url_user_agreement"));
            }
            @Override
            public void onBindStart(HYLoginType loginType) {
            }

            @Override
            public void onLoginStart(HYLoginType loginType) {
            }

            @Override
            public void onBindFailed(HYLoginType loginType, String error) {
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 加载容器布局
        View view = inflater.inflate(ResourceUtils.getLayoutId("dialog_login_container"),
                                     container, false);
        loadingBar = view.findViewById(ResourceUtils.getId("loading_bar"));
        // 首次加载时按显示类型加载内容
        if (savedInstanceState == null) {
            // Runs only when savedInstanceState is null; on recreation the child fragment manager
            // restores the page that was showing. LOGIN opens quick login when a last login
            // account exists and the main login page otherwise. WEBVIEW reads the url from param,
            // which must be set. PAY shows only the loading bar, and types without a branch here,
            // such as BIND, load no page.
            if (ShowType == DialogShowType.LOGIN) {
                if(getLastLoginAccount() != null){
                    showQuickLogin();
                }else{
                    showMainLoginFragment();
                }
            } else if (ShowType == DialogShowType.ACCOUNT_CENTER) {
                showAccountCenter();
            } else if(ShowType == DialogShowType.WEBVIEW){
                showWebview((String) param.get("url"));
            } else if (ShowType == DialogShowType.PAY){
                showProgress();
            }
        }

        return view;
    }

    private void showQuickLogin() {
        QuickLoginFragment quickLoginFragment = new QuickLoginFragment();
        quickLoginFragment.setLoginCallback(loginCallback);
        getChildFragmentManager()
                .beginTransaction()
                .replace(ResourceUtils.getId("fragment_container"), quickLoginFragment)
                .commit();
    }

    public void showProgress() {
        // bringToFront keeps the bar drawn above the page in the container.
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.bringToFront();
    }

    public void hideProgress(){
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // 透明背景，让Fragment的圆角背景生效
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // 处理返回键
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                // Only the key-up event is handled, so one press runs onBackPressed once;
                // returning true there keeps the dialog from cancelling itself on Back.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return onBackPressed();
                }
                return false;
            });
        }
    }
    /**
     * 处理返回键
     */
    private boolean onBackPressed() {
        // 检查是否可以返回
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            // 返回到前一个Fragment
            getChildFragmentManager().popBackStack();
            // A back-stack entry is popped first, so Back undoes the last navigate step before the
            // quick login and dismiss checks.
            return true;
        }

        // 核心逻辑：如果停留在QuickLogin界面，拦截返回键，禁止关闭弹窗
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof QuickLoginFragment) {
            // 拦截返回键，不执行任何操作
            return true;
        }

        // 其他情况（如在Main登录、邮箱登录等界面），允许关闭弹窗
        dismiss();
        return true;
    }

    // ========== Fragment管理方法 ==========

    /**
     * 获取当前显示的Fragment
     */
    private Fragment getCurrentFragment() {
        // Null when the container holds no page, as when the dialog opened in PAY mode.
        return childFragmentManager.findFragmentById(
                ResourceUtils.getId("fragment_container")
        );
    }

    /**
     * 清空返回栈
     */
    private void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is asynchronous, so
        // a transaction committed right after it runs once the pop is done.
        childFragmentManager.popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    /**
     * 显示主登录Fragment
     */
    public void showMainLoginFragment() {
        // Replaces the container without a back-stack entry, so Back from here dismisses the
        // dialog unless earlier entries remain. Reordering lets a pop of a reordering entry that
        // comes just before run with it, so the page that pop puts back is not rebuilt.
        MainLoginFragment mainLoginFragment = new MainLoginFragment();
        mainLoginFragment.setLoginCallback(loginCallback);
        getChildFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(ResourceUtils.getId("fragment_container"), mainLoginFragment)
                .commit();
    }

    /**
     * Replaces the page without a back-stack entry, under the account center tag.
     */
    public void showAccountCenter(){
        AccountCenterFragment accountCenterFragment = new AccountCenterFragment();
        accountCenterFragment.setLoginCallback(loginCallback);
        childFragmentManager.beginTransaction()
                .replace(ResourceUtils.getId("fragment_container"), accountCenterFragment, TAG_ACCOUNT_CENTER)
                .commit();
    }


    // ========== 导航方法 ==========

    // 导航到邮箱登录
    public void navigateToEmailLogin() {
        // Email login and the other navigate pages below add a back-stack entry, so Back or
        // navigateBack returns to the page they replaced.
        EmailLoginFragment emailFragment = new EmailLoginFragment();
        emailFragment.setLoginCallback(loginCallback);
        childFragmentManager.beginTransaction()
                .replace(ResourceUtils.getId("fragment_container"),
                        emailFragment, TAG_EMAIL)
                .addToBackStack(null)
                .commit();
    }

    // 导航到邮箱注册
    public void navigateToRegister() {
        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.setLoginCallback(loginCallback);
        childFragmentManager.beginTransaction()
                .replace(ResourceUtils.getId("fragment_container"),
                        registerFragment, TAG_REGISTER)
                .addToBackStack(null)
                .commit();
    }

    public void navigateToSwitchAccount(){
        // Unlike showMainLoginFragment, this adds a back-stack entry, so Back from this login page
        // returns to the screen it was opened from.
        MainLoginFragment mainLoginFragment = new MainLoginFragment();
        mainLoginFragment.setLoginCallback(loginCallback);
        childFragmentManager.beginTransaction()
                .replace(ResourceUtils.getId("fragment_container"),
                        mainLoginFragment)
                .addToBackStack(null)
                .commit();
    }

    public void navigateToBindEmail() {
        BindEmailFragment bindEmailFragment = new BindEmailFragment();
        bindEmailFragment.setLoginCallback(loginCallback);
        childFragmentManager.beginTransaction()
                .replace(ResourceUtils.getId("fragment_container"),
                        bindEmailFragment, TAG_BIND_EMAIL)
                .addToBackStack(null)
                .commit();
    }
    public void navigateToBindAccount() {
        BindAccountFragment bindAccountFragment = new BindAccountFragment();
        bindAccountFragment.setLoginCallback(loginCallback);
        childFragmentManager.beginTransaction()
                .replace(ResourceUtils.getId("fragment_container"),
                        bindAccountFragment)
                .addToBackStack(null)
                .commit();
    }

    public void navigateToForgotPassword() {
        ForgotPasswordFragment forgotFragment = new ForgotPasswordFragment();
        forgotFragment.setLoginCallback(loginCallback);
        childFragmentManager.beginTransaction()
                .replace(ResourceUtils.getId("fragment_container"),
                        forgotFragment, TAG_FORGOT_PASSWORD)
                .addToBackStack(null)
                .commit();
    }

    public void navigateToResetPasswordSuccess(){
        // The reset page's entry is popped first, so the message replaces the screen it was opened
        // from, with a back-stack entry. Its button, like Back, calls navigateBack.
        childFragmentManager.popBackStack();
        showMessageDialog(getString(ResourceUtils.getStringId("reset_password_success")), getString(ResourceUtils.getStringId("btn_back_to_login")), this::navigateBack);
    }
    // 返回
    public void navigateBack() {
        // Used by pages and message buttons: it goes one step back while entries remain and
        // otherwise closes the dialog, which also runs onDismiss.
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            childFragmentManager.popBackStack();
        } else {
            dismiss();
        }
    }

    /**
     * Affects only pages created after this call; pages already shown keep the callback they were
     * given. If called before onCreate, it is overwritten by the default.
     */
    public void setLoginCallback(LoginCallback callback) {
        this.loginCallback = callback;
    }

    public void setShowType(DialogShowType dialogShowType, Bundle param){
        // Must be called before onCreateView; with WEBVIEW, param needs a url string under the key
        // url.
        this.ShowType = dialogShowType;
        this.param = param;
    }

    public void navigateToWebview(String url){
        // A missing url leaves the current page in place. The link clicks from the default
        // callback come through here, so their pages get a back-stack entry.
        if(url == null || url.isEmpty()){
            HYUtils.getInstance().hyLog("url is empty");
            return;
        }
        WebViewFragment webViewFragment = WebViewFragment.newInstance(url);
        childFragmentManager.beginTransaction()
                .replace(ResourceUtils.getId("fragment_container"), webViewFragment)
                .addToBackStack(null)
                .commit();
    }

    public void showWebview(String url){
        // Here the web page would be the dialog's only content, so a missing url closes the dialog
        // instead.
        if(url == null || url.isEmpty()){
            HYUtils.getInstance().hyLog("url is empty");
            dismiss();
            return;
        }
        WebViewFragment webViewFragment = WebViewFragment.newInstance(url);
        childFragmentManager.beginTransaction()
                .replace(ResourceUtils.getId("fragment_container"), webViewFragment)
                .commit();
    }

    /**
     * The message page goes on the back stack, so Back returns to the page beneath it; the
     * NoBackStack variant below replaces the page with no entry for Back to undo.
     */
    public void showMessageDialog(String msg, String confirmBtn, MessageDialogFragment.OnConfirmListener confirmListener){
        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(msg, confirmBtn);
        messageDialogFragment.setOnConfirmListener(confirmListener);
        childFragmentManager.beginTransaction()
                .replace(ResourceUtils.getId("fragment_container"), messageDialogFragment, TAG_MESSAGE_DIALOG)
                .addToBackStack(null)
                .commit();
    }

    public void showMessageDialogNoBackStack(String msg, String confirmBtn, MessageDialogFragment.OnConfirmListener confirmListener){
        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(msg, confirmBtn);
        messageDialogFragment.setOnConfirmListener(confirmListener);
        childFragmentManager.beginTransaction()
                .replace(ResourceUtils.getId("fragment_container"), messageDialogFragment, TAG_MESSAGE_DIALOG)
                .commit();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a FragmentActivityWrapper host is finished; any other host activity stays open.
        if(getActivity() instanceof FragmentActivityWrapper){
            getActivity().finish();
        }
        // Runs on every dismissal, including those from Back, navigateBack and the account-deleted
        // confirm button.
        LoginManager.getInstance().clearAllCallbacks();
    }

    private String getLastLoginAccount(){
        // Null when no last login is recorded; a non-null account sends LOGIN mode to quick login.
        if (LoginManager.getInstance().getLastLoginInfo() == null){
            return null;
        }
        return LoginManager.getInstance().getLastLoginInfo().getD().getAccount();
    }

    public void showAccountDeletedMessageDialog(){
        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(ResourceUtils.getString("error_login_deleted_account"), ResourceUtils.getString("btn_confirm"), ResourceUtils.getString("btn_cancel"));
        // Confirm dismisses the dialog before RunLoginLogic runs. Cancel empties the back stack,
        // returns to the main login screen and clears the login logic. The message's entry allows
        // reordering, so a quick login page under it is not rebuilt (and run again) on the way.
        messageDialogFragment.setOnConfirmListener(() -> {
           dismiss();
           LoginManager.getInstance().RunLoginLogic();
        });
        messageDialogFragment.setOnCancelListener(() -> {
            clearBackStack();
            showMainLoginFragment();
            LoginManager.getInstance().clearLoginLogic();
        });
        childFragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(ResourceUtils.getId("fragment_container"), messageDialogFragment, TAG_MESSAGE_DIALOG)
                .addToBackStack(null)
                .commit();

    }

    /**
     * 登录回调接口
     */
    public interface LoginCallback {
        void onLoginSuccess(HYLoginType loginType);
        void onLoginFailed(HYLoginType loginType, String error);
        void onPrivacyPolicyClick();
        void onUserAgreementClick();
        void onLoginStart(HYLoginType loginType); // 登录开始回调
        void onBindStart(HYLoginType loginType);  // 绑定开始回调
        void onBindFailed(HYLoginType loginType, String error);
    }

    /**
     * Chooses the first page in onCreateView; only LOGIN, ACCOUNT_CENTER, WEBVIEW and PAY have a
     * branch there.
     */
    public enum DialogShowType{
        LOGIN,
        ACCOUNT_CENTER,
        BIND,
        QUICK_LOGIN,
        MESSAGE,
        WEBVIEW,
        PAY,
        PAY_LOGIN,
        HW_LOGIN;
    }
}
