/*
 * Sends the SDK's init, login, bind, payment, account and logging requests to the backend and
 * routes each reply to a caller-supplied callback. Nearly every request merges the SDK, device and
 * package parameter maps from HYUtils, posts to a path under the server URL or the log URL, and
 * treats a JSON "code" other than 1 as failure. Login and bind replies are parsed with Gson and
 * stored through HYUtils, whose hyLoginResult then supplies uid and token to the pay, account and
 * report calls, so those calls expect a completed login. A successful login is wrapped in a
 * runnable that runs on the main thread, or is held back when the account carries a nonzero state
 * so PostLoginRunnable can run it later. That runnable fires tracking, a login report and a
 * delayed query of server-side events, and each returned event is tracked and then acknowledged.
 */
package com.hy.sdk.inner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.hy.sdk.HYData;
import com.hy.sdk.HYSdk;
import com.hy.sdk.HYSdkApplication;
import com.hy.sdk.HYSdkCallBack;
import com.hy.sdk.bean.HYLoginResult;
import com.hy.sdk.bean.HYPayInfo;
import com.hy.sdk.bean.HYRoleInfo;
import com.hy.sdk.core.net.HttpRequestImpl;
import com.hy.sdk.core.net.IHttpRequest;
import com.hy.sdk.track.EventTrackManager;
import com.hy.sdk.ui.utils.ResourceUtils;
import com.hy.sdk.utils.HYSdkConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HYInterface {

    /**
     * The pending login-completion step built by loginRequest. It is replaced on every successful
     * login reply and cleared only by ClearRunnable, so PostLoginRunnable replays the most recent
     * one.
     */
    private Runnable mLoginRunnable;
    /**
     * Decides how loginRequest reports a flagged account. Only guestLogin writes it, so the email,
     * quick and third-party paths read whatever value the last guest login left.
     */
    private boolean mSilentLogin;
    /**
     * Bound to the main looper, so the login runnable and the delayed event query run on the UI
     * thread whatever thread the HTTP callback uses.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder class: INSTANCE is built when the holder class is first initialised, on the first
     * getInstance call, and JVM class initialisation makes that creation happen once.
     */
    private static class Create {
        static HYInterface INSTANCE = new HYInterface();
    }

    public static HYInterface getInstance() {
        return HYInterface.Create.INSTANCE;
    }

    /**
     * Drops the held login runnable so a later PostLoginRunnable does nothing, for example when a
     * flagged-account login is abandoned.
     */
    public void ClearRunnable() {
        mLoginRunnable = null;
    }

    /**
     * Runs the held login runnable on the main thread. It is the only way to finish a login whose
     * account state was nonzero, and that run also sends cancelDeleteAccountRequest.
     */
    public void PostLoginRunnable() {
        if (mLoginRunnable != null) mHandler.post(mLoginRunnable);
    }

    /**
     * Init handshake: posts the common device/package/SDK parameters and reports INIT_SUC or
     * INIT_FAIL. A transport error passes the error text, a nonzero code passes the whole response
     * body, and a parse failure passes the exception message.
     */
    public void initSDK(Context context, HYSdkInnerCallBack innerCallBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.putAll(HYUtils.getInstance().getSdkParams(context));
        params.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        params.putAll(HYUtils.getInstance().getPackageParams(context));

        String url = HYData.getInstance().getHYCommon().getServerUrl() + "/v1/AppSdk/init";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                innerCallBack.callback(HYSdkInnerCallBack.INIT_FAIL, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                try {


                    JSONObject response = new JSONObject(result);
                    // getInt throws if "code" is missing or not numeric. That exception is caught
                    // below and reported as INIT_FAIL.
                    if (response.getInt("code") != 1) {
                        innerCallBack.callback(HYSdkInnerCallBack.INIT_FAIL, result);
                        return;
                    }

                    handleInitSuccess(response, result, innerCallBack);



                } catch (Exception e) {
                    // Catches JSON errors from both the code check and handleInitSuccess, so a
                    // malformed "d" payload also ends in INIT_FAIL.
                    e.printStackTrace();
                    innerCallBack.callback(HYSdkInnerCallBack.INIT_FAIL, e.getMessage());
                }
            }
        });
    }

    /**
     * Stores the init payload and the flags it carries. When "d" is absent it returns before
     * saving anything, and no callback is made on that path.
     */
    private void handleInitSuccess(JSONObject response, String result, HYSdkInnerCallBack innerCallBack) throws JSONException {
        JSONObject responseData = response.optJSONObject("d");
        if (responseData == null) return;


        // Persists the whole "d" object as a string so it can be reloaded later. The fields below
        // are also cached in memory on HYUtils.
        HYUtils.getInstance().saveInitParams(responseData.toString());
        // This request_token is sent as "token" by loginRequest and resetPwdRequest, so those
        // requests depend on init having succeeded first. If it has not, they send whatever value
        // request_token held before.
        HYUtils.getInstance().request_token = responseData.optString("token");
        // Each flag is on only when the server sends exactly 1. Any other value, or a missing key
        // (optInt gives 0), turns it off.
        HYUtils.getInstance().isOpenQuickLogin = responseData.optInt("quick_stat") == 1;
        HYUtils.getInstance().isOpenLogReport = responseData.optInt("af_log_stat") == 1;

        innerCallBack.callback(HYSdkInnerCallBack.INIT_SUC, result);
    }

    /**
     * Visitor login. It is the only login path that sets mSilentLogin, which later chooses between
     * a message and a numeric account state on a flagged-account failure.
     */
    public void guestLogin(Context context, boolean isSilentLogin, HYSdkInnerCallBack innerCallBack) {
        this.mSilentLogin = isSilentLogin;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("loginType", "visitor");
        loginRequest(context, params, innerCallBack);
    }

    /**
     * isReg is sent as "is_register". The same endpoint is used for both signing in and
     * registering by email.
     */
    public void emailLogin(Context context, String email, String pwd, int isReg, HYSdkInnerCallBack innerCallBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("loginType", "email");
        params.put("is_register", isReg);
        params.put("email", email);
        params.put("password", pwd);

        loginRequest(context, params, innerCallBack);
    }

    /**
     * Quick login with saved credentials. It also sends action "quick_login", which the other
     * login paths do not send.
     */
    public void quickLogin(Context context, String account, String pwd, HYSdkInnerCallBack innerCallBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "quick_login");
        params.put("loginType", "quick");
        params.put("account", account);
        params.put("password", pwd);

        loginRequest(context, params, innerCallBack);
    }

    /**
     * The caller's map is passed through unchanged. It must already carry loginType and any
     * provider fields, and loginRequest copies it rather than modifying it.
     */
    public void thirdLogin(Context context, Map<String, Object> extMap, HYSdkInnerCallBack innerCallBack) {
        loginRequest(context, extMap, innerCallBack);
    }

    /**
     * Binds a third-party account to the current user. The reply updates only the account fields
     * of the stored login result and then emits BIND_SUCCESS to the game.
     */
    public void thirdBind(Context context, Map<String, Object> extMap, HYSdkInnerCallBack innerCallBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Copying into a fresh map keeps the caller's extMap unmodified by the fields added below.
        params.putAll(extMap);

        // Uid and token are read from hyLoginResult before the request is sent, so this method
        // expects a completed login.
        params.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());
        params.put("token", HYUtils.getInstance().hyLoginResult.getD().getToken());
        params.put("is_register", 0);
        // The common maps are merged last, so a key they share with extMap or the fixed fields
        // above overwrites the earlier value.
        params.putAll(HYUtils.getInstance().getSdkParams(context));
        params.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        params.putAll(HYUtils.getInstance().getPackageParams(context));

        String url = HYData.getInstance().getHYCommon().getServerUrl() + "/v1/Account/bind";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                innerCallBack.callback(HYSdkInnerCallBack.LOGIN_FAIL, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject response = new JSONObject(result);
                    if (response.getInt("code") != 1) {
                        // The server's "msg" is surfaced when present. Otherwise the localized
                        // "error_network" string is used.
                        innerCallBack.callback(HYSdkInnerCallBack.LOGIN_FAIL, response.optString("msg", ResourceUtils.getString("error_network")));
                        return;
                    }

                    // The bind reply is parsed with the same shape as a login reply, so getD()
                    // carries the newly bound account details.
                    HYLoginResult loginResult = new Gson().fromJson(result, HYLoginResult.class);

                    // If there is no stored login result, the bind is reported as LOGIN_SUC
                    // without merging or persisting anything, and BIND_SUCCESS is not emitted.
                    if (HYUtils.getInstance().hyLoginResult == null) {
                        innerCallBack.callback(HYSdkInnerCallBack.LOGIN_SUC, "");
                        return;
                    }

                    // Only account, account name, account type and password are copied. Uid and
                    // token in the stored result stay those of the original login.
                    HYUtils.getInstance().hyLoginResult.getD().setAccount(loginResult.getD().getAccount());
                    HYUtils.getInstance().hyLoginResult.getD().setAccountName(loginResult.getD().getAccountName());
                    HYUtils.getInstance().hyLoginResult.getD().setAccountType(loginResult.getD().getAccountType());
                    HYUtils.getInstance().hyLoginResult.getD().setPassword(loginResult.getD().getPassword());

                    // Re-serialises the merged result so the stored login info matches the
                    // in-memory object.
                    HYUtils.getInstance().updateLoginInfo(new Gson().toJson(HYUtils.getInstance().hyLoginResult));
                    // Saves under the bound account type, keyed as a string (for example type 3
                    // becomes "3"), with the raw bind response.
                    HYUtils.getInstance().saveLoginInfo(loginResult.getD().getAccountType() + "", result, loginResult);

                    innerCallBack.callback(HYSdkInnerCallBack.LOGIN_SUC, "");

                    // The game-facing BIND_SUCCESS fires only after the inner callback, and only
                    // on this merge path.
                    HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.BIND_SUCCESS, loginResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    innerCallBack.callback(HYSdkInnerCallBack.LOGIN_FAIL, e.getMessage());
                }
            }
        });
    }

    /**
     * Sends Google purchase data to the server for verification and delivery. On success it may
     * also fire gift-pack tracking and a purchase report.
     */
    public void confirmOrder(Context context, Map<String, Object> googlePayMap, HYPayInfo payInfo, HYSdkInnerCallBack innerCallBack) {
        // Without a login there is no uid or token. The method logs and returns without calling
        // innerCallBack, so the caller gets no PAY result.
        if (HYUtils.getInstance().hyLoginResult == null) {
            HYUtils.getInstance().hyLog("hyLoginResult null");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.putAll(HYUtils.getInstance().getSdkParams(context));
        params.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        params.putAll(HYUtils.getInstance().getPackageParams(context));

        params.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());
        params.put("role_id", payInfo.getRoleId());
        params.put("role_name", payInfo.getRoleName());
        params.put("server_id", payInfo.getServerId());
        params.put("server_name", payInfo.getServerName());
        params.put("prop_id", payInfo.getProductId());

        // Each purchase field falls back to an empty string when the map lacks it, so the request
        // always carries these keys.
        params.put("signature", googlePayMap.getOrDefault("signature", ""));
        params.put("original", googlePayMap.getOrDefault("original", ""));
        params.put("purchase_token", googlePayMap.getOrDefault("purchase_token", ""));
        params.put("token", HYUtils.getInstance().hyLoginResult.getD().getToken());
        params.put("user_info", googlePayMap.getOrDefault("user_info", ""));
        params.put("order_no", googlePayMap.getOrDefault("order_no", ""));
        params.put("query_id", googlePayMap.getOrDefault("query_id", ""));


        String url = HYData.getInstance().getHYCommon().getServerUrl() + "/v1/Notify/Google";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                innerCallBack.callback(HYSdkInnerCallBack.PAY_FAIL, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject response = new JSONObject(result);
                    if (response.getInt("code") != 1) {
                        innerCallBack.callback(HYSdkInnerCallBack.PAY_FAIL, result);
                        return;
                    }
                    // PAY_SUC is delivered before the gift-pack reporting below, so the caller
                    // learns of success even if the optional tracking step is slow or fails.
                    innerCallBack.callback(HYSdkInnerCallBack.PAY_SUC, result);

                    JSONObject jsonObject = response.getJSONObject("d");
                    // Gift packs are flagged by is_gift equal to 1. Their product_event name is
                    // tracked locally and then reported to the log server with the order amounts.
                    if (jsonObject.optInt("is_gift") == 1) {
                        String event = jsonObject.getString("product_event");
                        HYUtils.getInstance().hyLog("上报礼包：" + event);
                        EventTrackManager.innerTrackEvent(context, event, null);

                        // The order number comes from the request parameters, which hold the
                        // purchase map's "order_no" or "" when it had none.
                        reportBigGiftPurchased(context, event, (String) params.getOrDefault("order_no", ""), jsonObject.getDouble("amount"), jsonObject.getDouble("amount_usd"), payInfo);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    innerCallBack.callback(HYSdkInnerCallBack.PAY_FAIL, e.getMessage());
                }
            }
        });
    }

    /**
     * Creates a server-side order before the Google purchase. The returned order number and store
     * product id are written onto payInfo, which is then handed back in CREATE_ORDER_SUC.
     */
    public void createPayOrder(Context context, HYPayInfo payInfo, HYSdkInnerCallBack innerCallBack) {
        // As in confirmOrder, a missing login ends the call silently with no CREATE_ORDER
        // callback.
        if (HYUtils.getInstance().hyLoginResult == null) {
            HYUtils.getInstance().hyLog("hyLoginResult null");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.putAll(HYUtils.getInstance().getSdkParams(context));
        params.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        params.putAll(HYUtils.getInstance().getPackageParams(context));

        params.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());
        params.put("cp_order_no", payInfo.getCpOrderId());
        params.put("prop_name", payInfo.getProductName());
        params.put("payment_type", "google");
        params.put("prop_id", payInfo.getProductId());
        params.put("attach", payInfo.getCustom());
        params.put("role_id", payInfo.getRoleId());
        params.put("role_name", payInfo.getRoleName());
        params.put("server_id", payInfo.getServerId());
        params.put("server_name", payInfo.getServerName());
        params.put("level", payInfo.getRoleLevel());
        params.put("game_level", payInfo.getGameLevel());
        // Copies whatever "version_name" the common parameter maps supplied. It becomes null if
        // none of them set it.
        params.put("game_version", params.get("version_name"));
        // Test orders are sent as order_env 0 and live orders as 1.
        params.put("order_env", payInfo.isTestOrder() ? 0 : 1);
        params.put("token", HYUtils.getInstance().hyLoginResult.getD().getToken());

        String url = HYData.getInstance().getHYCommon().getServerUrl() + "/v1/Order/prePay";
        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                innerCallBack.callback(HYSdkInnerCallBack.CREATE_ORDER_FAIL, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);

                    if (response.getInt("code") != 1) {
                        innerCallBack.callback(HYSdkInnerCallBack.CREATE_ORDER_FAIL, result);
                        return;
                    }

                    JSONObject jsonObject = response.getJSONObject("d");
                    // getString throws when either key is missing. The catch below then reports
                    // CREATE_ORDER_FAIL with the exception message.
                    payInfo.setQueryId(jsonObject.getString("order_no"));
                    payInfo.setGoogleProductId(jsonObject.getString("product_id"));
                    // Remembers the newest order number per store product id, so a later purchase
                    // of that product can be matched to this order.
                    HYUtils.getInstance().saveLastQueryIdByProductId(payInfo.getGoogleProductId(), payInfo.getQueryId());

                    // The success callback carries the mutated HYPayInfo object rather than the
                    // response string.
                    innerCallBack.callback(HYSdkInnerCallBack.CREATE_ORDER_SUC, payInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    innerCallBack.callback(HYSdkInnerCallBack.CREATE_ORDER_FAIL, e.getMessage());
                }
            }
        });
    }

    /**
     * Asks the server to email a password-reset link. The server message, or the localized network
     * error, is passed on failure.
     */
    public void resetPwdRequest(Context context, String email, HYSdkInnerCallBack innerCallBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("scene", "reset_pwd");
        // The init token is used here, not a login token, so this works before any user has signed
        // in.
        params.put("token", HYUtils.getInstance().request_token);
        params.putAll(HYUtils.getInstance().getSdkParams(context));
        params.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        params.putAll(HYUtils.getInstance().getPackageParams(context));

        String url = HYData.getInstance().getHYCommon().getServerUrl() + "/v1/AppGame/sendResetLink";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                innerCallBack.callback(HYSdkInnerCallBack.SEND_RESET_PWD_FAIL, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getInt("code") != 1) {
                        innerCallBack.callback(HYSdkInnerCallBack.SEND_RESET_PWD_FAIL, response.optString("msg", ResourceUtils.getString("error_network")));
                        return;
                    }

                    innerCallBack.callback(HYSdkInnerCallBack.SEND_RESET_PWD_SUC, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    innerCallBack.callback(HYSdkInnerCallBack.SEND_RESET_PWD_FAIL, e.getMessage());
                }
            }
        });
    }

    /**
     * Requests account deletion. It dereferences hyLoginResult directly, so it needs a completed
     * login. The reply body is not parsed: any HTTP success is passed through whole as the success
     * code.
     */
    public void deleteAccountRequest(Context context, HYSdkInnerCallBack innerCallBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());
        params.put("token", HYUtils.getInstance().hyLoginResult.getD().getToken());
        params.putAll(HYUtils.getInstance().getSdkParams(context));
        params.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        params.putAll(HYUtils.getInstance().getPackageParams(context));

        String url = HYData.getInstance().getHYCommon().getServerUrl() + "/v1/Account/unsubscribe";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                innerCallBack.callback(HYSdkInnerCallBack.CANCEL_DELETE_ACCOUNT_REQ_FAIL, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                innerCallBack.callback(HYSdkInnerCallBack.CANCEL_DELETE_ACCOUNT_REQ_SUC, result);
            }
        });
    }

    /**
     * Undoes a pending deletion. innerCallBack may be null; the login runnable calls it that way
     * when a flagged account finishes logging in.
     */
    public void cancelDeleteAccountRequest(Context context, HYSdkInnerCallBack innerCallBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());
        params.put("token", HYUtils.getInstance().hyLoginResult.getD().getToken());
        params.putAll(HYUtils.getInstance().getSdkParams(context));
        params.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        params.putAll(HYUtils.getInstance().getPackageParams(context));

        String url = HYData.getInstance().getHYCommon().getServerUrl() + "/v1/Account/subscribe";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                // The null checks allow fire-and-forget use, as in the login runnable.
                if (innerCallBack != null) innerCallBack.callback(HYSdkInnerCallBack.CANCEL_DELETE_ACCOUNT_REQ_FAIL, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                if (innerCallBack != null) innerCallBack.callback(HYSdkInnerCallBack.CANCEL_DELETE_ACCOUNT_REQ_SUC, result);

            }
        });
    }

    /**
     * Common login request behind every login path. On success it builds mLoginRunnable and either
     * posts it straight away or holds it back, depending on the returned account state.
     */
    private void loginRequest(Context context, Map<String, Object> params, HYSdkInnerCallBack innerCallBack) {
        Map<String, Object> extParams = new HashMap<String, Object>();
        // The caller's params go in first, so the af_data, token and common parameters added after
        // them win on any key clash.
        extParams.putAll(params);
        // Attribution data saved earlier under "afData" is forwarded with every login.
        extParams.put("af_data", HYUtils.getInstance().getData("afData"));
        extParams.put("token", HYUtils.getInstance().request_token);
        extParams.putAll(HYUtils.getInstance().getSdkParams(context));
        extParams.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        extParams.putAll(HYUtils.getInstance().getPackageParams(context));

        String url = HYData.getInstance().getHYCommon().getServerUrl() + "/v1/User/Login";


        HttpRequestImpl.getInstance().post(url, extParams, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                innerCallBack.callback(HYSdkInnerCallBack.LOGIN_FAIL, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getInt("code") != 1) {
                        innerCallBack.callback(HYSdkInnerCallBack.LOGIN_FAIL, response.optString("msg", ResourceUtils.getString("error_network")));
                        return;
                    }


                    // Gson maps the whole response, including the "d" object, onto HYLoginResult.
                    // The raw string is kept too for storage in formatLoginInfo.
                    HYLoginResult loginResult = new Gson().fromJson(result, HYLoginResult.class);


                    // Completing the login is deferred into this runnable so the same steps can
                    // run now or later through PostLoginRunnable. It captures this call's result
                    // and callback.
                    mLoginRunnable = () -> {
                        formatLoginInfo(result, loginResult);
                        innerCallBack.callback(HYSdkInnerCallBack.LOGIN_SUC, result);
                        // Only a flagged account reaches this line, through PostLoginRunnable, and
                        // it then sends a cancel-deletion request with no callback.
                        if(loginResult.getD().getAccountState() != 0) cancelDeleteAccountRequest(HYSdkApplication.getContext(), null);
                    };


                    // A nonzero account state stops the login here. The runnable stays stored
                    // until PostLoginRunnable or ClearRunnable is called.
                    if (loginResult.getD().getAccountState() != 0) {
                        // A silent (guest) login gets a readable deleted-account message.
                        // Otherwise the raw state number is passed so the caller can handle it
                        // itself.
                        if (mSilentLogin) {
                            innerCallBack.callback(HYSdkInnerCallBack.LOGIN_FAIL, ResourceUtils.getString("error_use_login_deleted_account"));
                        } else {
                            innerCallBack.callback(HYSdkInnerCallBack.LOGIN_FAIL, loginResult.getD().getAccountState());
                        }

                    } else {
                        // A normal account completes on the main thread right away.
                        mHandler.post(mLoginRunnable);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    innerCallBack.callback(HYSdkInnerCallBack.LOGIN_FAIL, e.getMessage());
                }
            }
        });
    }

    /**
     * Applies a successful login in a fixed order: persist state, track events, notify the game,
     * report to the log server, schedule the event query, and tag the Firebase user.
     */
    public void formatLoginInfo(String result, HYLoginResult loginResult) {

        // 设置loginInfo,saveLoginInfo
        HYUtils.getInstance().updateLoginInfo(result);
        // Marks that a login has happened, after the login info above has been updated from the
        // raw response.
        HYUtils.getInstance().updateAlreadyLogin(true);
        // Stored under the account type as a string, together with the raw response and the parsed
        // result.
        HYUtils.getInstance().saveLoginInfo(loginResult.getD().getAccountType() + "", result, loginResult);

        HYUtils.getInstance().hyLog(HYUtils.getInstance().getAllLoginInfo());

        // Registration is tracked only when the server flags the user as new (isNew equal to 1).
        // event_login is tracked for every login.
        if (loginResult.getD().getIsNew() == 1) {
            EventTrackManager.innerTrackEvent(HYSdk.getInstance().getContext(), "event_register", null);
        }

        EventTrackManager.innerTrackEvent(HYSdk.getInstance().getContext(), "event_login", null);

        // The game's LOGIN_SUCCESS fires after local persistence, so the game sees stored login
        // data when it reacts.
        HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.LOGIN_SUCCESS, loginResult);

        // accountLoginReport reads hyLoginResult without a null check, so it relies on the login
        // state being set by this point.
        accountLoginReport(HYSdk.getInstance().getContext());

        // Schedules the server-event query about 30 seconds after each login.
        startQueryEvent();

        // Ties later Firebase Analytics events on this device to the SDK uid.
        FirebaseAnalytics.getInstance(HYSdk.getInstance().getContext()).setUserId(loginResult.getD().getUid());
    }

    /**
     * eventType is sent as "eventType". The "ts" field is the current time in milliseconds as
     * a string. Device and role fields are serialised into a single JSON string under "data".
     */
    public void roleReport(Context context, String eventType, HYRoleInfo hyRoleInfo) {
        // The top-level fields are game, eventType and ts; everything else is nested in "data".
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("game", HYData.getInstance().getHYCommon().getGame());
        params.put("eventType", eventType);
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        Map<String, Object> data = new HashMap<String, Object>();
        data.putAll(HYUtils.getInstance().getSdkParams(context));
        data.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        data.putAll(HYUtils.getInstance().getPackageParams(context));

        // Uid is optional here, so role reports can be sent before or without a login.
        if (HYUtils.getInstance().hyLoginResult != null)
            data.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());
        data.put("role_id", hyRoleInfo.getRoleId());
        data.put("role_name", hyRoleInfo.getRoleName());
        data.put("server_id", hyRoleInfo.getServerId());
        data.put("server_name", hyRoleInfo.getServerName());
        data.put("level", hyRoleInfo.getRoleLevel());
        data.put("game_level", hyRoleInfo.getGameLevel());
        data.put("vip_level", hyRoleInfo.getVipLevel());
        data.put("power", hyRoleInfo.getPower());
        data.put("remain_quantity", hyRoleInfo.getBalance());

        // The data map is serialised to a JSON string, so the server receives "data" as a single
        // string field rather than nested parameters.
        params.put("data", new JSONObject(data).toString());

        // Log reports go to the log URL, not the account server URL used by login and pay.
        String url = HYData.getInstance().getHYCommon().getLogUrl() + "/v1/LogHandle/Common";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                HYUtils.getInstance().hyLog(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                HYUtils.getInstance().hyLog(result);
            }
        });
    }

    /**
     * Reports play time as event type GameOnlineTime. It has the same layout as roleReport plus
     * "seconds".
     */
    public void onlineTimeReport(Context context, int onlineTime, HYRoleInfo hyRoleInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("game", HYData.getInstance().getHYCommon().getGame());
        params.put("eventType", "GameOnlineTime");
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        Map<String, Object> data = new HashMap<String, Object>();
        data.putAll(HYUtils.getInstance().getSdkParams(context));
        data.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        data.putAll(HYUtils.getInstance().getPackageParams(context));

        if (HYUtils.getInstance().hyLoginResult != null)
            data.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());
        // The onlineTime value is sent unchanged as "seconds"; no conversion happens here.
        data.put("seconds", onlineTime);
        data.put("role_id", hyRoleInfo.getRoleId());
        data.put("role_name", hyRoleInfo.getRoleName());
        data.put("server_id", hyRoleInfo.getServerId());
        data.put("server_name", hyRoleInfo.getServerName());
        data.put("level", hyRoleInfo.getRoleLevel());
        data.put("game_level", hyRoleInfo.getGameLevel());
        data.put("vip_level", hyRoleInfo.getVipLevel());
        data.put("power", hyRoleInfo.getPower());
        data.put("remain_quantity", hyRoleInfo.getBalance());

        params.put("data", new JSONObject(data).toString());

        String url = HYData.getInstance().getHYCommon().getLogUrl() + "/v1/LogHandle/Common";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                HYUtils.getInstance().hyLog(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                HYUtils.getInstance().hyLog(result);
            }
        });
    }

    /**
     * Sends the Login log event with uid, login type and network type. It is called from
     * formatLoginInfo after each successful login.
     */
    public void accountLoginReport(Context context) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("game", HYData.getInstance().getHYCommon().getGame());
        params.put("eventType", "Login");
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        Map<String, Object> data = new HashMap<String, Object>();
        data.putAll(HYUtils.getInstance().getSdkParams(context));
        data.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        data.putAll(HYUtils.getInstance().getPackageParams(context));

        // No null check here: a missing login result throws before the request is sent.
        data.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());
        data.put("login_type", HYUtils.getInstance().hyLoginResult.getD().getLoginType());
        data.put("network_type", HYUtils.getInstance().getNetworkType(context));


        params.put("data", new JSONObject(data).toString());

        String url = HYData.getInstance().getHYCommon().getLogUrl() + "/v1/LogHandle/Common";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                HYUtils.getInstance().hyLog(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                HYUtils.getInstance().hyLog(result);
            }
        });
    }


    /**
     * game and logUrl come from HYSdkConfig keys rather than from HYCommon. The event argument is
     * sent as "event". Role fields are added only when HYCommon holds role info.
     */
    public void reportToSDK(Context context, String event) {
        // Reported under event type AFReport with the caller's event name inside data.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("game", HYSdkConfig.getConfigByKey("game"));
        params.put("eventType", "AFReport");
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        Map<String, Object> data = new HashMap<String, Object>();
        data.putAll(HYUtils.getInstance().getSdkParams(context));
        data.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        data.putAll(HYUtils.getInstance().getPackageParams(context));

        data.put("event", event);

        if (HYUtils.getInstance().hyLoginResult != null)
            data.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());

        // Role fields come from the role info last stored on HYCommon, not from an argument, and
        // are skipped entirely when none is stored.
        if (HYData.getInstance().getHYCommon().hyRoleInfo != null) {
            data.put("role_id", HYData.getInstance().getHYCommon().hyRoleInfo.getRoleId());
            data.put("role_name", HYData.getInstance().getHYCommon().hyRoleInfo.getRoleName());
            data.put("server_id", HYData.getInstance().getHYCommon().hyRoleInfo.getServerId());
            data.put("server_name", HYData.getInstance().getHYCommon().hyRoleInfo.getServerName());
            data.put("level", HYData.getInstance().getHYCommon().hyRoleInfo.getRoleLevel());
            data.put("game_level", HYData.getInstance().getHYCommon().hyRoleInfo.getGameLevel());
        }

        params.put("data", new JSONObject(data).toString());

        String url = HYSdkConfig.getConfigByKey("logUrl") + "/v1/LogHandle/Common";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                HYUtils.getInstance().hyLog(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                HYUtils.getInstance().hyLog(result);
            }
        });

    }


    /**
     * Reports an ad-unit event with its ad id. Uid and role id are added only when available.
     */
    public void reportAD(Context context, String event, String ad_id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("game", HYData.getInstance().getHYCommon().getGame());
        params.put("eventType", "AdUnitReport");
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        Map<String, Object> data = new HashMap<String, Object>();
        data.putAll(HYUtils.getInstance().getSdkParams(context));
        data.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        data.putAll(HYUtils.getInstance().getPackageParams(context));

        if (HYUtils.getInstance().hyLoginResult != null)
            data.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());

        data.put("event", event);
        data.put("ad_id", ad_id);

        // Only role_id is attached for ad reports, not the other role fields.
        if (HYData.getInstance().getHYCommon().hyRoleInfo != null)
            data.put("role_id", HYData.getInstance().getHYCommon().hyRoleInfo.getRoleId());

        params.put("data", new JSONObject(data).toString());
        String url = HYData.getInstance().getHYCommon().getLogUrl() + "/v1/LogHandle/Common";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                HYUtils.getInstance().hyLog(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                HYUtils.getInstance().hyLog(result);
            }
        });

    }

    /**
     * Reports a gift-pack purchase under AFReport with order number, local amount and USD amount.
     * It is called by confirmOrder after the server flags a gift.
     */
    public void reportBigGiftPurchased(Context context, String event, String queryId, Double amount, Double amountUsd, HYPayInfo payInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("game", HYData.getInstance().getHYCommon().getGame());
        params.put("eventType", "AFReport");
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        Map<String, Object> data = new HashMap<String, Object>();
        data.putAll(HYUtils.getInstance().getSdkParams(context));
        data.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        data.putAll(HYUtils.getInstance().getPackageParams(context));

        // Requires a login. confirmOrder, the only caller here, has already returned early when
        // hyLoginResult is null.
        data.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());

        data.put("event", event);
        // The queryId argument is sent as "order_no". confirmOrder passes the purchase map's
        // order_no.
        data.put("order_no", queryId);
        data.put("amount", amount);
        data.put("amount_usd", amountUsd);


        data.put("role_id", payInfo.getRoleId());
        data.put("role_name", payInfo.getRoleName());
        data.put("server_id", payInfo.getServerId());
        data.put("server_name", payInfo.getServerName());
        data.put("level", payInfo.getRoleLevel());
        data.put("game_level", payInfo.getGameLevel());

        params.put("data", new JSONObject(data).toString());
        String url = HYData.getInstance().getHYCommon().getLogUrl() + "/v1/LogHandle/Common";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                HYUtils.getInstance().hyLog(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                HYUtils.getInstance().hyLog(result);
            }
        });

    }

    /**
     * Requests a web link for third-party payment and returns the URL in TPP_SUC. Unlike the order
     * methods, a missing login is reported through the callback.
     */
    public void tppRequest(Context context, HYPayInfo payInfo, HYSdkInnerCallBack innerCallBack) {
        if (HYUtils.getInstance().hyLoginResult == null) {
            innerCallBack.callback(HYSdkInnerCallBack.TPP_FAIL, "Login first");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("game", HYData.getInstance().getHYCommon().getGame());
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        params.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());
        params.put("role_id", payInfo.getRoleId());
        params.put("role_name", payInfo.getRoleName());
        params.put("server_id", payInfo.getServerId());
        params.put("server_name", payInfo.getServerName());
        params.put("role_level", payInfo.getRoleLevel());
        params.put("game_level", payInfo.getGameLevel());

        params.putAll(HYUtils.getInstance().getSdkParams(context));
        params.putAll(HYUtils.getInstance().getDeviceInfoParams(context));
        params.putAll(HYUtils.getInstance().getPackageParams(context));

        // This request goes to the log URL's WebUser/Link path. The common parameters are merged
        // last and override any duplicate keys above.
        String url = HYData.getInstance().getHYCommon().getLogUrl() + "/v1/WebUser/Link";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                HYUtils.getInstance().hyLog(errorMsg);
                innerCallBack.callback(HYSdkInnerCallBack.TPP_FAIL, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject response = new JSONObject(result);
                    if (response.getInt("code") != 1) {
                        innerCallBack.callback(HYSdkInnerCallBack.TPP_FAIL, response.optString("msg", "Request failed"));
                        return;
                    }

                    JSONObject jsonObject = response.getJSONObject("d");
                    // A missing "redirect_url" throws and is reported as TPP_FAIL with the
                    // exception message.
                    String url = jsonObject.getString("redirect_url");

                    innerCallBack.callback(HYSdkInnerCallBack.TPP_SUC, url);
                } catch (Exception e) {
                    e.printStackTrace();
                    innerCallBack.callback(HYSdkInnerCallBack.TPP_FAIL, e.getMessage());
                }

            }
        });
    }

    /**
     * Acknowledges one server event after it has been tracked, so the server can mark it handled.
     * Uid and token are sent only when logged in.
     */
    private void finishEvent(String eventId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("game", HYData.getInstance().getHYCommon().getGame());
        if (HYUtils.getInstance().hyLoginResult != null) {
            params.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());
            params.put("token", HYUtils.getInstance().hyLoginResult.getD().getToken());
        }
        // queryEvent passes the event's "type" value here as the eventId.
        params.put("eventId", eventId);

        String url = HYData.getInstance().getHYCommon().getLogUrl() + "/v1/Report/Finish";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                HYUtils.getInstance().hyLog(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                HYUtils.getInstance().hyLog(result);
            }
        });
    }

    /**
     * Reusing one Runnable instance lets startQueryEvent remove a pending run before posting
     * again.
     */
    private final Runnable queryTask = new Runnable() {
        @Override
        public void run() {
            queryEvent();
        }
    };

    /**
     * Fetches pending server-side events, tracks each locally, then acknowledges it. Failures are
     * only logged, and nothing is retried from here.
     */
    public void queryEvent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("game", HYData.getInstance().getHYCommon().getGame());
        if (HYUtils.getInstance().hyLoginResult != null) {
            params.put("uid", HYUtils.getInstance().hyLoginResult.getD().getUid());
            params.put("token", HYUtils.getInstance().hyLoginResult.getD().getToken());
        }

        String url = HYData.getInstance().getHYCommon().getLogUrl() + "/v1/Report/Query";

        HttpRequestImpl.getInstance().post(url, params, new IHttpRequest.Callback() {
            @Override
            public void onError(String errorMsg) {
                HYUtils.getInstance().hyLog(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject response = new JSONObject(result);

                    // A nonzero code ends the query silently, with no logging.
                    if (response.getInt("code") != 1) {
                        return;
                    }

                    // "d" must be an array. Each element is one event object whose "type" names
                    // the event.
                    JSONArray jsonArray = response.getJSONArray("d");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // "type" is removed so it does not also appear among the event's data
                        // fields. For example {"type":"e1","n":2} is tracked as event e1 with data
                        // {n=2}.
                        String eventName = jsonObject.getString("type");
                        jsonObject.remove("type");

                        Map<String, Object> eventData = new HashMap<String, Object>();
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            // Values are copied as org.json returns them (String, Integer, nested
                            // JSONObject and so on), without conversion.
                            eventData.put(key, jsonObject.get(key));
                        }

                        // An event with no fields other than "type" is tracked with null data
                        // rather than an empty map.
                        EventTrackManager.innerTrackEvent(HYSdk.getInstance().getContext(), eventName, eventData.isEmpty() ? null : eventData);

                        // Acknowledged immediately after tracking, one request per event, in array
                        // order.
                        finishEvent(eventName);

                    }

                } catch (Exception e) {
                    // An exception ends the loop, so events after a malformed element are neither
                    // tracked nor acknowledged in this run.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Schedules a single queryEvent on the main handler. Nothing here reschedules it, so it runs
     * once per call.
     */
    public void startQueryEvent() {
        // Removing first means repeated logins inside the delay leave just one pending query.
        mHandler.removeCallbacks(queryTask);
        // The delay is 30 × 1000 = 30000 milliseconds.
        mHandler.postDelayed(queryTask, 30 * 1000);
    }
}
