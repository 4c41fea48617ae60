/*
 * Drives Facebook login for the SDK and reports the result through the SDK's inner callback. login
 * ignores taps within one second, rebuilds the callback manager and profile tracker in init, then
 * starts a read-permission login for public_profile and email. The host activity must forward
 * onActivityResult here, because only then does the callback manager deliver the result to
 * onSuccess, onCancel or onError. On success the user id, name and access token are sent as JSON
 * with code INNER_FACEBOOK_LOGIN_SUC_CALLBACK, while cancel and error send the failure code with a
 * text.
 */
package com.hy.sdk.inner;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.hy.sdk.HYData;

import java.util.Arrays;

import org.json.JSONObject;

public class HYFacebookLogin {
    /**
     * Replaced on each login and null until the first one; while it is null, onActivityResult
     * drops the result.
     */
    private CallbackManager mCallbackManager;
    private ProfileTracker mProfileTracker;
    private long lastLoginMills;//登录 快速点击

    private boolean checkLoginState() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Each call registers a new Facebook callback on the shared LoginManager, bound to the fresh
     * callback manager, so results go to the manager created by the latest login.
     */
    private void init() {
        mCallbackManager = CallbackManager.Factory.create();
        // The tracker of an earlier attempt is stopped before it is replaced.
        if (mProfileTracker != null) {
            mProfileTracker.stopTracking();
        }

        // The tracker only logs the new profile's name, and it is started only after a successful
        // login.
        mProfileTracker = new ProfileTracker() {
            /**
             * 当前用户切换成其他用户时，或者用户从无登录状态变成已登录状态时的回调方法
             */
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    String userName = currentProfile.getName();
                    HYUtils.getInstance().hyLog("user name:"+userName);
                }
            }
        };

        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                String userID = result.getAccessToken().getUserId();
                String token = result.getAccessToken().getToken();
                // The user's name comes from the current profile, and is empty until one is known.
                Profile profile = Profile.getCurrentProfile();
                String userName = profile != null ? profile.getName() : "";
                HYUtils.getInstance().hyLog("facebook AccessToken:"+result.getAccessToken().toString());
                HYUtils.getInstance().hyLog("facebook user id:"+userID);
                if (mProfileTracker != null) {
                    mProfileTracker.startTracking();
                }
                try {
                    // Payload keys are loginType "facebook", third_uid, user_name and third_token;
                    // nothing is sent when no inner callback is set, and a JSON failure is only
                    // printed.
                    JSONObject object = new JSONObject();
                    object.put("loginType","facebook");
                    object.put("third_uid",userID);
                    object.put("user_name",userName);
                    object.put("third_token",token);
                    HYUtils.getInstance().hyLog("facebook login info:"+userID);
                    if(HYData.getInstance().getSdkInnerCallBack()!=null){
                        HYData.getInstance().getSdkInnerCallBack().callback(HYSdkInnerCallBack.INNER_FACEBOOK_LOGIN_SUC_CALLBACK, object.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {
                if(HYData.getInstance().getSdkInnerCallBack()!=null){
                    HYData.getInstance().getSdkInnerCallBack().callback(HYSdkInnerCallBack.INNER_FACEBOOK_LOGIN_FAIL_CALLBACK, "Cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                HYUtils.getInstance().hyLogError("facebook login error:"+error.getMessage());
                if(HYData.getInstance().getSdkInnerCallBack()!=null){
                    // The error message is passed as the failure data, whereas a cancel passes the
                    // fixed text "Cancel".
                    HYData.getInstance().getSdkInnerCallBack().callback(HYSdkInnerCallBack.INNER_FACEBOOK_LOGIN_FAIL_CALLBACK, error.getMessage());
                }
            }
        });
    }

    public void getUserInfo(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String userID = null;
        if(accessToken!=null&&!accessToken.isExpired()){
            userID = accessToken.getUserId();
        }
    }

    public void login(Activity aty) {
        long mills = System.currentTimeMillis();
        // Calls within 1 s of the last accepted one are ignored. lastLoginMills starts at 0, so the
        // first call always passes.
        if (mills - lastLoginMills < 1000) {
            return;
        }
        lastLoginMills = mills;
        // init runs before the login starts, so the callback is already registered when the result
        // comes back.
        init();
        LoginManager.getInstance().logInWithReadPermissions(aty, Arrays.asList("public_profile", "email"));
    }

    public void logout(){
        // Only ends the Facebook session; no inner callback is sent.
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HYUtils.getInstance().hyLog("facebook login onActivityResult");
        if(mCallbackManager!=null){
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
