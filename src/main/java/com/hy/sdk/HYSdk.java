/*
 * Public entry point the game calls into the SDK. One eagerly created instance takes init, login,
 * pay, ad, event-tracking and teardown calls, and forwards most of them to HYData, HYInterface,
 * LoginManager and EventTrackManager. init must run before login, which throws otherwise. init
 * stores the game's callback in HYData, and later login and pay results come back through that
 * stored callback. The login page, account center and TPP pay page all open through
 * FragmentActivityWrapper behind one static flag, so only one of them starts until resetLoginState
 * clears it. isSilentLogin and isSilentInit drop repeat requests while a background guest login or
 * re-init is running.
 */
package com.hy.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.hy.sdk.bean.HYPayInfo;
import com.hy.sdk.bean.HYRoleInfo;
import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.inner.HYDialogUtil;
import com.hy.sdk.inner.HYInterface;
import com.hy.sdk.inner.HYSdkInnerCallBack;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.track.EventTrackLogUtils;
import com.hy.sdk.track.EventTrackManager;
import com.hy.sdk.ui.dialog.LoginDialog;
import com.hy.sdk.ui.wrapper.FragmentActivityWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/*
接口类
 * */
public final class HYSdk {

    /**
     * Created at class load, and getInstance returns this same object every time.
     */
    private static final HYSdk instance = new HYSdk();
    /**
     * Set only by doInit, so getContext returns null until init has run.
     */
    private Activity mContext;
    private boolean isDebug = false;
    private boolean isInit = false;
    private boolean isSilentLogin = false;

    /**
     * True while a retry of initSDK started by login() is pending; that retry's callback clears it
     * whatever code comes back.
     */
    private boolean isSilentInit  = false;
    /**
     * Static and shared by showLogin, showAccountCenter and showWebview; in this class only
     * resetLoginState clears it, so it stays set after a page opens until that is called.
     */
    private static boolean isLoginShowing = false; // 添加静态变量跟踪弹窗状态

    private HYSdk() {
    }

    public static HYSdk getInstance() {
        return instance;
    }

    public void setGameVersion(String version) {
        HYUtils.getInstance().gameVersion = version;
    }

    /**
     * Stores the activity and callback, and starts the Google login, ad, Google Play and event-log
     * helpers with that activity. It then logs a loading event and asks HYInterface to init. The
     * game's callback fires later from initSDK's result, not during this call.
     */
    private void doInit(final Activity context, HYSdkCallBack callBack) {
        Log.e("HYSdk","version:20241203");
        mContext = context;
        // Debug logging turns on only if setDebug(true) was called before init.
        if (isDebug) {
            HYUtils.getInstance().setShowLog(true);
        }

        HYData.getInstance().setSdkCallBack(callBack);
        HYData.getInstance().getHYGoogleLogin().init(context);
        HYData.getInstance().getHyMaxAdUtils().init(context);
        HYData.getInstance().getHYGooglePlay().init(context);
        EventTrackLogUtils.getInstance().init(context);

        EventTrackManager.innerTrackEvent(mContext, "first_SdkLoginLoading", null);

        HYInterface.getInstance().initSDK(mContext, (code, msg) -> {
            // INIT_SUC is the only success code from initSDK. Any other code is reported as
            // INIT_FAIL.
            if (code == HYSdkInnerCallBack.INIT_SUC) {
                callBack.callback(HYSdkCallBack.INIT_SUCCESS, msg);
            } else {
                callBack.callback(HYSdkCallBack.INIT_FAIL, msg);
            }
        });

    }

    /**
     * Chooses between a silent guest login and the login page. The silent path runs only when
     * there is no stored last login, quick login is enabled and this is the first app open. A
     * failed guest login falls back to the login page, and calls made while the guest login is
     * running return at once.
     */
    private void realLogin(){
        if(isSilentLogin){
            return;
        }
        if(LoginManager.getInstance().getLastLoginInfo() == null &&
                HYUtils.getInstance().isOpenQuickLogin && HYSdkApplication.INSTANCE.isFirstOpen()){
            isSilentLogin = true;
            LoginManager.getInstance().guestLogin(true,
                new LoginManager.LoginCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        Log.d("HYSdk","login suc");
                        isSilentLogin = false;
                    }

                    @Override
                    public void onError(String msg) {
                        HYSdk.showLogin();
                        isSilentLogin = false;
                    }
                });
        }else{
            HYSdk.showLogin();
        }
    }

    public static void resetLoginState() {
        isLoginShowing = false;
    }

    /**
     * Opens through the application context, so it does not depend on mContext being set.
     */
    private static void showLogin() {
        if (isLoginShowing) {
            return;
        }
        isLoginShowing = true;
        FragmentActivityWrapper.start(HYSdkApplication.getContext(), LoginDialog.DialogShowType.LOGIN, null);
    }

    private static void showAccountCenter(){
        if (isLoginShowing) {
            return;
        }
        isLoginShowing = true;
        FragmentActivityWrapper.start(HYSdkApplication.getContext(), LoginDialog.DialogShowType.ACCOUNT_CENTER, null);
    }

    /**
     * Returns true only when the page was actually started; the url reaches the page under the key
     * url.
     */
    private static boolean showWebview(String url){
        if (isLoginShowing) {
            return false;
        }
        isLoginShowing = true;
        Map<String,Object> extraData = new HashMap<>();
        extraData.put("url",url);
        FragmentActivityWrapper.start(HYSdkApplication.getContext(), LoginDialog.DialogShowType.WEBVIEW, extraData);
        return true;
    }

    public void applicationStart(Application application,String appsFlyerKey) {
        // 初始化Application相关的逻辑
        Log.i("HYSdk", "applicationStart");
        EventTrackManager.initAppsFlyer(application,appsFlyerKey);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HYData.getInstance().getHYCommon().onActivityResult(requestCode,resultCode,data);
    }

    public void changeAccount() {
        showAccountCenter();
    }

    public void loadAd(Activity context, String type) {
        HYData.getInstance().getHyMaxAdUtils().loadAd(context,type);
    }

    public void showAd(Activity context, String type) {
        HYData.getInstance().getHyMaxAdUtils().showAd(context,type);
    }

    public void init(Activity activity, HYSdkCallBack hySdkCallBack) {
        // isInit is set before doInit runs, so later calls return without invoking their callback.
        if (isInit)
            return;
        isInit = true;
        doInit(activity, hySdkCallBack);
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }
    /**
     * Time of the last login() call that passed the throttle; it stays zero until the first call.
     */
    private long lastLoginMills;

    public void login() {
        Log.d("HYSdk","login");

        if (!isInit) {
            // The failure is thrown rather than sent through the callback, since the callback is
            // stored only by init.
            throw new IllegalStateException("请先调用初始化接口");
        }

        long now = System.currentTimeMillis();
        // Throttle window. With calls at 1000 ms and 2500 ms, the second is skipped. lastLoginMills
        // starts at 0, so the first call always passes.
        if (now - lastLoginMills < 2 * 1000) { // 2秒内重复调用则跳过
            HYUtils.getInstance().hyLog("登陆过于频繁，跳过本次登陆");
            return;
        }
        // The timestamp is stored before the isSilentInit check, so a call dropped there still
        // restarts the 2-second window.
        lastLoginMills = now;

        if(isSilentInit){
            return;
        }

        // An empty request_token means init has not yet produced a token. The SDK re-runs initSDK,
        // and on INIT_SUC it goes on to realLogin().
        if(HYUtils.getInstance().request_token.isEmpty()){
            isSilentInit = true;
            HYInterface.getInstance().initSDK(HYSdkApplication.getContext(), (code, msg) -> {
                isSilentInit = false;
                if (code == HYSdkInnerCallBack.INIT_SUC) {
                    realLogin();
                    Log.d("HYSdk","try re login");
                }
            });
            // LOGIN_FAIL goes out at once, before the retry finishes; if the retry succeeds,
            // realLogin then runs without a new call from the game.
            HYData.getInstance().getSdkCallBack().callback(HYSdkCallBack.LOGIN_FAIL,"SDK initialized unsuccessfully");
            return;
        }
        realLogin();
    }

    public Activity getContext() {
        return mContext;
    }

    public void trackEvent(String eventName, Map<String, Object> customParams) {
        EventTrackManager.gameTrackEvent(eventName,customParams);
    }

    public void submitRoleInfo(Activity context, HYRoleInfo roleInfo) {
        Log.i("HYSDK","submitRoleInfo");
        HYData.getInstance().getHYCommon().submitRoleInfo(context,roleInfo);
    }

    public void pay(final Activity context, HYPayInfo payInfo) {
        // getProductId is called before any check, so payInfo must be non-null.
        Log.i("HYSDK","pay:"+payInfo.getProductId());
        // The loading dialog is skipped when the product id equals the gift_id init parameter;
        // Objects.equals also matches when both are null.
        if(!Objects.equals(payInfo.getProductId(), HYUtils.getInstance().getInitParam("gift_id"))){
            HYDialogUtil.getInstance().showLoading(context);
        }
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("af_content_id",payInfo.getProductId());
        EventTrackManager.innerTrackEvent(context, "addToPayment", customParams);

        // The TPP route is taken only when isTPP is exactly "1"; any other value, including null,
        // goes to Google Play billing.
        if(Objects.equals(HYUtils.getInstance().getInitParam("isTPP"), "1")){
            HYInterface.getInstance().tppRequest(context.getApplicationContext(), payInfo, new HYSdkInnerCallBack() {
                @Override
                public void callback(int code, Object msg) {
                    // On TPP_SUC, msg is cast to String and opened as the page URL, and
                    // PAY_SUCCESS is sent once the page opens. When another page is open, the pay
                    // page does not open and PAY_FAIL is sent instead.
                    if(code == HYSdkInnerCallBack.TPP_SUC && HYSdk.showWebview((String) msg)){
                        HYData.getInstance().getSdkCallBack().callback(HYSdkCallBack.PAY_SUCCESS, "");
                    }else {
                        HYData.getInstance().getSdkCallBack().callback(HYSdkCallBack.PAY_FAIL, msg);
                    }
                }
            });
        }else{
            HYData.getInstance().getHYGooglePlay().payClick(context, payInfo);
        }
    }

    // 销毁时清理资源的方法
    public void onDestroySdk() {
        HYData.getInstance().getHYCommon().destroy();
        HYData.destroy();
    }


}
