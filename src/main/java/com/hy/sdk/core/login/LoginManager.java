/*
 * A lazily created singleton that sends login, bind, registration, password-reset and account
 * requests to HYInterface and reports each outcome to a caller's LoginCallback. Pending callbacks
 * are kept per HYLoginType in a concurrent map, so a newer request of the same type replaces the
 * older callback, and each response handler reads the current entry, invokes it and removes it.
 * Facebook, Google and Huawei run in two stages: the start method records the action and callback,
 * then the inner SDK callback installed by the constructor receives the provider result and calls
 * the matching login or bind method, which sends it to the server. The start methods other than
 * huaweiLogin share one static 500 ms click throttle.
 */
package com.hy.sdk.core.login;

import com.google.gson.Gson;
import com.hy.sdk.HYData;
import com.hy.sdk.HYSdkApplication;
import com.hy.sdk.bean.HYLoginResult;
import com.hy.sdk.core.interf.ILoginModule;
import com.hy.sdk.inner.HYInterface;
import com.hy.sdk.inner.HYSdkInnerCallBack;
import com.hy.sdk.inner.HYUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile LoginManager instance;
    /**
     * One pending callback per type; EMAIL is shared by registerLogin, loginWithEmail and
     * bindEmail, so starting one while another is pending replaces the earlier callback.
     */
    private final ConcurrentHashMap<HYLoginType, LoginCallback> callbackMap = new ConcurrentHashMap<>();
    /**
     * Set by googleLogin, facebookLogin and huaweiLogin and read when the provider result arrives;
     * one field serves every provider, so the action of the most recent start call decides between
     * bind and login.
     */
    private String ThirdTypeLoginAction;
    /**
     * Must be assigned from outside before huaweiLogin is used; while it is null that call reports
     * "No Huawei" and does nothing else.
     */
    public static ILoginModule HuaweiLoginHandler;
    private LoginManager() {
        // Registering the dispatcher here means provider results are only routed to the login and
        // bind methods once getInstance has been called.
        HYData.getInstance().setSdkInnerCallBack((code, result) -> {
            switch (code) {
                case HYSdkInnerCallBack.INNER_FACEBOOK_LOGIN_SUC_CALLBACK:
                    // 成功
                    try {
                        // If the result cannot be parsed, the exception is only printed and the
                        // FACEBOOK callback stays registered without ever being called.
                        JSONObject facebookLoginResultJson = new JSONObject(result.toString());
                        HYUtils.getInstance().hyLog( "page received facebook login:" + result.toString());

                        // Objects.equals is null-safe, so a null or any non-"bind" action takes
                        // the login path.
                        if (Objects.equals(ThirdTypeLoginAction, "bind")){
                            bindWithFacebook(facebookLoginResultJson);
                        }else{
                            loginWithFacebook(facebookLoginResultJson);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case HYSdkInnerCallBack.INNER_GOOGLE_LOGIN_SUC_CALLBACK:
                    // 成功
                    try {
                        JSONObject resultJson = new JSONObject(result.toString());
                        HYUtils.getInstance().hyLog( "page received google login:" + result.toString());

                        if (Objects.equals(ThirdTypeLoginAction, "bind")){
                            bindWithGoogle(resultJson);
                        }else{
                            loginWithGoogle(resultJson);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                // Provider failures reach the caller directly; with no callback registered for the
                // type the failure is only logged.
                case HYSdkInnerCallBack.INNER_FACEBOOK_LOGIN_FAIL_CALLBACK:
                    // 失败
                    try {
                        HYUtils.getInstance().hyLog( "page received facebook login:" + result);
                        LoginCallback callback = callbackMap.get(HYLoginType.FACEBOOK);
                        if (callback != null) {
                            callback.onError(result.toString());
                            removeCallback(HYLoginType.FACEBOOK);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case HYSdkInnerCallBack.INNER_GOOGLE_LOGIN_FAIL_CALLBACK:
                    // 失败
                    try {
                        HYUtils.getInstance().hyLog( "page received google login:" + result);
                        LoginCallback callback = callbackMap.get(HYLoginType.GOOGLE);
                        if (callback != null) {
                            callback.onError(result.toString());
                            removeCallback(HYLoginType.GOOGLE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case HYSdkInnerCallBack.INNER_HUAWEI_LOGIN_SUC_CALLBACK:
                    try {
                        // Same routing as the Facebook and Google cases, but the result is not
                        // logged before it is parsed.
                        JSONObject resultJson = new JSONObject(result.toString());
                        if (Objects.equals(ThirdTypeLoginAction, "bind")){
                            bindWithHuawei(resultJson);
                        }else{
                            loginWithHuawei(resultJson);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case HYSdkInnerCallBack.INNER_HUAWEI_LOGIN_FAIL_CALLBACK:
                    try {
                        LoginCallback callback = callbackMap.get(HYLoginType.HUAWEI);
                        if (callback != null) {
                            callback.onError(result.toString());
                            removeCallback(HYLoginType.HUAWEI);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        });
    }

    /**
     * Converts the provider result into request parameters, adds the current action and bindType
     * "huawei", and reports the bind outcome to the HUAWEI callback.
     */
    private void bindWithHuawei(JSONObject resultJson) {
        Map<String, Object> thirdPartyParams = HYUtils.jsonToMap(resultJson);
        thirdPartyParams.put("action", ThirdTypeLoginAction);
        thirdPartyParams.put("bindType", "huawei");

        HYInterface.getInstance().thirdBind(
                HYSdkApplication.getContext(),
                thirdPartyParams,
                (code, result) -> {
                    LoginCallback callback = callbackMap.get(HYLoginType.HUAWEI);
                    if (callback != null) {
                        // LOGIN_SUC is the only success code. Success always passes null, so
                        // callers must read the login data elsewhere, for example getLastLoginInfo.
                        if (code == HYSdkInnerCallBack.LOGIN_SUC) {
                            callback.onSuccess(null);
                        } else {
                            callback.onError("" + result);
                        }
                        removeCallback(HYLoginType.HUAWEI);
                    }
                }
        );
    }

    /**
     * Same as bindWithHuawei but calls thirdLogin and adds no bindType.
     */
    private void loginWithHuawei(JSONObject resultJson) {
        Map<String, Object> thirdPartyParams = HYUtils.jsonToMap(resultJson);
        thirdPartyParams.put("action", ThirdTypeLoginAction);

        HYInterface.getInstance().thirdLogin(
                HYSdkApplication.getContext(),
                thirdPartyParams,
                (code, result) -> {
                    LoginCallback callback = callbackMap.get(HYLoginType.HUAWEI);
                    if (callback != null) {
                        if (code == HYSdkInnerCallBack.LOGIN_SUC) {
                            callback.onSuccess(null);
                        } else {
                            callback.onError("" + result);
                        }
                        removeCallback(HYLoginType.HUAWEI);
                    }
                });
    }

    // 单例获取方法
    public static LoginManager getInstance() {
        // Double-checked locking: the unsynchronized check keeps later calls lock-free, and the
        // inner check stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    // 防重复点击的时间间隔(毫秒)
    private static final int DEFAULT_INTERVAL = 500;
    /**
     * Static and shared by every throttled method, so a guest login accepted at t=1000 causes a
     * Google login at t=1300 to be dropped, since 300 < 500.
     */
    private static long lastClickTime = 0;

    // 检测是否快速点击
    private boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    private boolean isFastClick(long interval) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime is updated only for accepted calls, so the window runs from the last
        // accepted one: calls at 1000, 1400 and 1600 are accepted, rejected (400 < 500) and
        // accepted (600 ≥ 500).
        if (currentTime - lastClickTime < interval) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }


    /**
     * 快速登录方法，带防重复点击
     *
     * @param callback 登录回调
     */
    public void QuickLogin(String account, String password, LoginCallback callback) {
        // 防重复点击检查
        if (isFastClick()) {
            HYUtils.getInstance().hyLog( "Quick login is too fast");
            // A throttled call returns without invoking the callback, so the caller receives no
            // result at all.
            return;
        }

        // Registered before the request is sent so the response handler can find it; a null
        // callback leaves any older QuickLogin callback in place to receive this response.
        addCallback(HYLoginType.QuickLogin, callback);
        HYInterface.getInstance().quickLogin(
                HYSdkApplication.getContext(),
                account,
                password,
                (code, result) -> {
                    HYUtils.getInstance().hyLog( "游戏收到回调: code:" + code + "result:" + result);
                    LoginCallback pendingCallback = callbackMap.get(HYLoginType.QuickLogin);
                    if (pendingCallback != null) {
                        if (code == HYSdkInnerCallBack.LOGIN_SUC) {
                            pendingCallback.onSuccess(null);
                        } else {
                            pendingCallback.onError("" + result);
                        }
                        // Removing the entry directly has the same effect as removeCallback.
                        callbackMap.remove(HYLoginType.QuickLogin);
                    }
                }
        );
    }
    public void RunLoginLogic(){
        HYInterface.getInstance().PostLoginRunnable();
    }
    public void clearLoginLogic(){
        HYInterface.getInstance().ClearRunnable();
    }
    /**
     * 登录回调接口
     */
    public interface LoginCallback {
        void onSuccess(Object loginResult);
        void onError(String error);
    }

    // 添加回调处理器
    public void addCallback(HYLoginType type, LoginCallback callback) {
        // A null callback is ignored rather than clearing the slot, so a response can still reach
        // an earlier callback registered for that type.
        if (callback != null) {
            callbackMap.put(type, callback);
        }
    }

    // 移除回调处理器
    public void removeCallback(HYLoginType type) {
        callbackMap.remove(type);
    }

    // 清除所有回调处理器
    public void clearAllCallbacks() {
        callbackMap.clear();
    }

    // 游客登录
    public void guestLogin(boolean isSilentLogin, LoginCallback callback) {
        if (isFastClick()) {
            HYUtils.getInstance().hyLog( "Guest login is too fast");
            return;
        }

        addCallback(HYLoginType.GUEST, callback);
        // isSilentLogin is passed through unchanged; the response is matched to the GUEST callback
        // the same way as the other flows.
        HYInterface.getInstance().guestLogin(
                HYSdkApplication.getContext(),
                isSilentLogin,
                (code, result) -> {
                    HYUtils.getInstance().hyLog( "guest login 游戏收到回调: code:" + code + "result:" + result);
                    LoginCallback pendingCallback = callbackMap.get(HYLoginType.GUEST);
                    if (pendingCallback != null) {
                        if (code == HYSdkInnerCallBack.LOGIN_SUC) {
                            pendingCallback.onSuccess(null);
                        } else {
                            pendingCallback.onError("" + result);
                        }
                        removeCallback(HYLoginType.GUEST);
                    }
                }
        );
    }

    // Google登录
    public void googleLogin(String action, LoginCallback callback) {
        if (isFastClick()) {
            HYUtils.getInstance().hyLog( "Google login is too fast");
            return;
        }
        // action must be non-null because equals is called on it; it is stored before the provider
        // is started so the dispatcher can read it when the result arrives.
        ThirdTypeLoginAction = action;
        addCallback(HYLoginType.GOOGLE, callback);
        if (action.equals("bind")){
            HYData.getInstance().getHYGoogleLogin().signOut(HYSdkApplication.getCurrentActivity());
        }
        HYUtils.getInstance().hyLog( "googleLogin");
        // Only starts the provider UI; the result returns later through the inner callback
        // installed by the constructor, not here.
        HYData.getInstance().getHYGoogleLogin().login(HYSdkApplication.getCurrentActivity());
    }

    public void huaweiLogin(String action, LoginCallback callback) {
        // Unlike the other start methods this one has no click throttle, and callback must be
        // non-null here because onError is called on it directly.
        if (HuaweiLoginHandler == null){
            callback.onError("No Huawei");
            return;
        }
        ThirdTypeLoginAction = action;
        addCallback(HYLoginType.HUAWEI, callback);
        if (action.equals("bind")){
            HuaweiLoginHandler.logout();
        }
        HYUtils.getInstance().hyLog( "huawei login");
        // As with Google and Facebook, the result arrives through the INNER_HUAWEI cases of the
        // constructor's dispatcher.
        HuaweiLoginHandler.login(HYSdkApplication.getCurrentActivity());
    }

    // Facebook登录
    public void facebookLogin(String action, LoginCallback callback) {
        if (isFastClick()) {
            HYUtils.getInstance().hyLog( "Facebook login is too fast");
            return;
        }
        ThirdTypeLoginAction = action;
        addCallback(HYLoginType.FACEBOOK, callback);
        if (action.equals("bind")){
            HYData.getInstance().getHYFacebookLogin().logout();
        }
        HYUtils.getInstance().hyLog( "facebookLogin");
        HYData.getInstance().getHYFacebookLogin().login(HYSdkApplication.getCurrentActivity());
    }

    // 邮箱注册登录
    public void registerLogin(String email, String password, LoginCallback callback) {
        if (isFastClick()) {
            HYUtils.getInstance().hyLog( "Email register is too fast");
            return;
        }

        addCallback(HYLoginType.EMAIL, callback);
        // registerLogin passes 1 where loginWithEmail passes 0; the two requests otherwise differ
        // only in their log text.
        HYInterface.getInstance().emailLogin(
                HYSdkApplication.getContext(),
                email,
                password,
                1,
                (code, result) -> {
                    // If bindEmail or loginWithEmail replaced the EMAIL callback meanwhile, this
                    // response goes to the newer callback and removes it, and the later response
                    // then finds nothing to call.
                    LoginCallback pendingCallback = callbackMap.get(HYLoginType.EMAIL);
                    if (pendingCallback != null) {
                        if (code == HYSdkInnerCallBack.LOGIN_SUC) {
                            pendingCallback.onSuccess(null);
                        } else {
                            pendingCallback.onError("" + result);
                        }
                        removeCallback(HYLoginType.EMAIL);
                    }
                }
        );
    }

    // 邮箱登录
    public void loginWithEmail(String email, String password, LoginCallback callback) {
        if (isFastClick()) {
            HYUtils.getInstance().hyLog( "Email login is too fast");
            return;
        }
        addCallback(HYLoginType.EMAIL, callback);
        HYInterface.getInstance().emailLogin(
                HYSdkApplication.getContext(),
                email,
                password,
                0,
                (code, result) -> {
                    LoginCallback pendingCallback = callbackMap.get(HYLoginType.EMAIL);
                    if (pendingCallback != null) {
                        if (code == HYSdkInnerCallBack.LOGIN_SUC) {
                            pendingCallback.onSuccess(null);
                        } else {
                            pendingCallback.onError("" + result);
                        }
                        removeCallback(HYLoginType.EMAIL);
                    }
                }
        );


    }

    // 绑定邮箱
    public void bindEmail(String email, String password, LoginCallback callback) {
        if (isFastClick()) {
            HYUtils.getInstance().hyLog( "Email bind is too fast");
            return;
        }
        addCallback(HYLoginType.EMAIL, callback);
        // bindEmail builds its bind parameters itself with action "bind", so it neither reads nor
        // changes ThirdTypeLoginAction.
        Map<String, Object> param = new HashMap<>();
        param.put("action", "bind");
        param.put("bindType", "email");
        param.put("email", email);
        param.put("password", password);

        HYInterface.getInstance().thirdBind(
                HYSdkApplication.getContext(),
                param,
                (code, result) -> {
                    LoginCallback pendingCallback = callbackMap.get(HYLoginType.EMAIL);
                    if (pendingCallback != null) {
                        if (code == HYSdkInnerCallBack.LOGIN_SUC) {
                            pendingCallback.onSuccess(null);
                        } else {
                            pendingCallback.onError("" + result);
                        }
                        removeCallback(HYLoginType.EMAIL);
                    }
                }
        );

    }

    // 重置密码
    public void resetPwdRequest(String email, LoginCallback callback) {
        if (isFastClick()) {
            HYUtils.getInstance().hyLog( "Reset password is too fast");
            return;
        }

        addCallback(HYLoginType.RESET_PWD, callback);
        HYInterface.getInstance().resetPwdRequest(
                HYSdkApplication.getContext(),
                email,
                (code, result) -> {
                    LoginCallback pendingCallback = callbackMap.get(HYLoginType.RESET_PWD);
                    if (pendingCallback != null) {
                        // This endpoint uses its own codes, SEND_RESET_PWD_SUC and
                        // SEND_RESET_PWD_FAIL, not LOGIN_SUC.
                        if (code == HYSdkInnerCallBack.SEND_RESET_PWD_SUC) {
                            pendingCallback.onSuccess(null);
                        } else if (code == HYSdkInnerCallBack.SEND_RESET_PWD_FAIL) {
                            pendingCallback.onError("" + result);
                        }
                        // A code that is neither SEND_RESET_PWD_SUC nor SEND_RESET_PWD_FAIL calls
                        // neither method but still removes the callback, so the caller hears
                        // nothing.
                        removeCallback(HYLoginType.RESET_PWD);
                    }
                }
        );
    }

    // 删除账号
    public void DeleteAccountRequest(HYSdkInnerCallBack callback) {
        // The caller's HYSdkInnerCallBack is passed straight through; it receives the raw code and
        // result and is not tracked in callbackMap.
        HYInterface.getInstance().deleteAccountRequest(
                HYSdkApplication.getContext(),
                callback
        );
    }
    public void CancelDeleteRequest(){
        // The cancel outcome is only logged and is never reported to the caller.
        HYInterface.getInstance().cancelDeleteAccountRequest(
                HYSdkApplication.getContext(),
                (code, result) -> HYUtils.getInstance().hyLog("游戏收到回调: code:" + code + "result:" + result)
        );
    }

    // 获取删除账号URL
    public String getDeleteAccountUrl() {
        // Read from the init parameters; the value is whatever the init data held under this key.
        return HYUtils.getInstance().getInitParam("unsubscribe_link");
    }

    // 切换账号
    public void logout() {
        // Delegates to the common module's changeAccount; the pending callbacks in callbackMap are
        // left as they are.
        HYData.getInstance().getHYCommon().changeAccount();
    }

    // 是否可以绑定
    public boolean canBind() {
        // True only when a last login exists and its account type is 0; getLastLoginInfo is called
        // twice, once for the null check and once for the read.
        return getLastLoginInfo() != null && getLastLoginInfo().getD().getAccountType() == 0;
    }

    // 是否开启Facebook登录
    public boolean isOpenFacebook(){
        // These flags are true only when the init parameter is exactly the string "1"; a missing
        // value or any other text gives false.
        return Objects.equals(HYUtils.getInstance().getInitParam("open_facebook_login"), "1");
    }

    // 是否开启谷歌登录
    public boolean isOpenGoogle(){
        return Objects.equals(HYUtils.getInstance().getInitParam("google_login_open"), "1");
    }

    // 是否展示删除按钮
    public boolean isDeleteBtnVisible(){
        return Objects.equals(HYUtils.getInstance().getInitParam("isOpenDelete"), "1");
    }

    // 最近一次登录信息
    public HYLoginResult getLastLoginInfo() {
        return HYUtils.getInstance().getLoginLastSucInfo();
    }

    // 所有登录信息
    public List<HYLoginResult> getAllLoginInfo() {
        // The stored JSON maps each key to a JSON string for one HYLoginResult, except
        // "last_login_type", which is skipped; a JSONException makes the whole call return null
        // instead of a partial list.
        String jsonString = HYUtils.getInstance().getAllLoginInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            List<HYLoginResult> loginResults = new ArrayList<>();

            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
                String key = iter.next();
                if (Objects.equals(key, "last_login_type")){
                    continue;
                }
                String valueJson = jsonObject.getString(key);
                // A fresh Gson parses each entry, and the list order follows JSONObject key
                // iteration, not login time.
                HYLoginResult result = new Gson().fromJson(valueJson, HYLoginResult.class);
                loginResults.add(result);
            }

            return loginResults;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Public, but normally reached only through the constructor's dispatcher; without a registered
     * FACEBOOK callback the server response is dropped.
     */
    public void loginWithFacebook(JSONObject facebookLoginResultJson) {
        Map<String, Object> thirdPartyParams = HYUtils.jsonToMap(facebookLoginResultJson);
        thirdPartyParams.put("action", ThirdTypeLoginAction);

        HYInterface.getInstance().thirdLogin(
                HYSdkApplication.getContext(),
                thirdPartyParams,
                (code, result) -> {
                    LoginCallback callback = callbackMap.get(HYLoginType.FACEBOOK);
                    if (callback != null) {
                        if (code == HYSdkInnerCallBack.LOGIN_SUC) {
                            callback.onSuccess(null);
                        } else {
                            callback.onError("" + result);
                        }
                        removeCallback(HYLoginType.FACEBOOK);
                    }
                });
    }


    /**
     * Mirrors loginWithFacebook with Google data and the GOOGLE callback; the action sent is
     * whatever ThirdTypeLoginAction holds when the result arrives.
     */
    public void loginWithGoogle(JSONObject googleLoginResultJson) {
        Map<String, Object> thirdPartyParams = HYUtils.jsonToMap(googleLoginResultJson);
        thirdPartyParams.put("action", ThirdTypeLoginAction);

        HYInterface.getInstance().thirdLogin(
                HYSdkApplication.getContext(),
                thirdPartyParams,
                (code, result) -> {
                    LoginCallback callback = callbackMap.get(HYLoginType.GOOGLE);
                    if (callback != null) {
                        if (code == HYSdkInnerCallBack.LOGIN_SUC) {
                            callback.onSuccess(null);
                        } else {
                            callback.onError("" + result);
                        }
                        removeCallback(HYLoginType.GOOGLE);
                    }
                });
    }




    /**
     * Adds bindType "facebook" to the provider parameters and sends them through thirdBind; the
     * outcome goes to the FACEBOOK callback slot, the same slot used for login.
     */
    public void bindWithFacebook(JSONObject resultJson) {
        Map<String, Object> thirdPartyParams = HYUtils.jsonToMap(resultJson);
        thirdPartyParams.put("action", ThirdTypeLoginAction);
        thirdPartyParams.put("bindType", "facebook");

        HYInterface.getInstance().thirdBind(
                HYSdkApplication.getContext(),
                thirdPartyParams,
                (code, result) -> {
                    LoginCallback callback = callbackMap.get(HYLoginType.FACEBOOK);
                    if (callback != null) {
                        if (code == HYSdkInnerCallBack.LOGIN_SUC) {
                            callback.onSuccess(null);
                        } else {
                            callback.onError("" + result);
                        }
                        removeCallback(HYLoginType.FACEBOOK);
                    }
                }
        );
    }

    /**
     * Mirrors bindWithFacebook with bindType "google", reporting to the GOOGLE callback and then
     * removing it.
     */
    public void bindWithGoogle(JSONObject resultJson) {
        Map<String, Object> thirdPartyParams = HYUtils.jsonToMap(resultJson);
        thirdPartyParams.put("action", ThirdTypeLoginAction);
        thirdPartyParams.put("bindType", "google");

        HYInterface.getInstance().thirdBind(
                HYSdkApplication.getContext(),
                thirdPartyParams,
                (code, result) -> {
                    LoginCallback callback = callbackMap.get(HYLoginType.GOOGLE);
                    if (callback != null) {
                        if (code == HYSdkInnerCallBack.LOGIN_SUC) {
                            callback.onSuccess(null);
                        } else {
                            callback.onError("" + result);
                        }
                        removeCallback(HYLoginType.GOOGLE);
                    }
                }
        );
    }



}
