// Stand-in for Facebook Login (com.facebook). The served facebook-login is not whole here (its POM
// names jars the registry does not have), and there is no Facebook app or
// server to sign in with.
// Sign-in stand-in: logInWithReadPermissions starts an activity for result (action ACTION_SIGN_IN,
// request code RequestCodeOffset.Login) and the answer comes back as that activity's result:
// RESULT_OK with EXTRA_USER_ID and EXTRA_ACCESS_TOKEN gives onSuccess, RESULT_CANCELED gives
// onCancel, anything else gives onError. No screen here answers ACTION_SIGN_IN by itself.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** Action of the sign-in intent that logInWithReadPermissions starts. */
    public static final String ACTION_SIGN_IN = "com.facebook.stub.SIGN_IN";
    /** Sign-in intent extra: the requested permissions (String ArrayList). */
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.PERMISSIONS";
    /** Result extra (required for success): the signed-in user's Facebook id. */
    public static final String EXTRA_USER_ID = "com.facebook.stub.USER_ID";
    /** Result extra (required for success): the access token string. */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.stub.ACCESS_TOKEN";
    /** Result extra (optional): the user's name, for the profile. */
    public static final String EXTRA_USER_NAME = "com.facebook.stub.USER_NAME";
    /** Result extra (optional, long): when the token expires, in System.currentTimeMillis() time; none means never. */
    public static final String EXTRA_EXPIRES_AT_MILLIS = "com.facebook.stub.EXPIRES_AT_MILLIS";

    private static final LoginManager sInstance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /** Test hook: signed out, no profile, no registered callback. */
    public static void reset() {
        synchronized (sInstance) {
            sInstance.callback = null;
        }
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * A manager not made by Factory.create fails the cast with ClassCastException; the Facebook
     * SDK throws a FacebookException instead.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        synchronized (this) {
            this.callback = callback;
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> onSignInResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        try {
            activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        } catch (ActivityNotFoundException e) {
            FacebookCallback<LoginResult> current;
            synchronized (this) {
                current = callback;
            }
            if (current != null) {
                current.onError(new FacebookException("No sign-in screen: " + e.getMessage()));
            }
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onSignInResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode != Activity.RESULT_OK || userId == null || token == null) {
            callback.onError(new FacebookException("Sign-in failed: result " + resultCode
                    + (resultCode == Activity.RESULT_OK ? " without user id or token" : "")));
            return true;
        }
        // The token and result carry no granted or declined permissions; the Facebook SDK's
        // LoginResult lists both.
        AccessToken accessToken = new AccessToken(token, userId,
                data.getLongExtra(EXTRA_EXPIRES_AT_MILLIS, Long.MAX_VALUE));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        // The profile arrives after the sign-in, so trackers started in onSuccess hear it.
        Profile profile = new Profile(userId, data.getStringExtra(EXTRA_USER_NAME));
        new Handler(Looper.getMainLooper()).post(() -> Profile.setCurrentProfile(profile));
        return true;
    }
}
