/*
 * Signs a user in with a Google ID token through the Android Credential Manager and reports the
 * result through the SDK's inner callback. init builds the request and the manager. login, limited
 * to one call per second, asks for a credential asynchronously and hands the response to
 * handleSignInResult, which sorts it by credential type. Only a Google ID token credential yields
 * INNER_GOOGLE_LOGIN_SUC_CALLBACK with a JSON payload. A passkey or password credential is only
 * logged, while errors and unexpected types send INNER_GOOGLE_LOGIN_FAIL_CALLBACK through
 * handleFailure.
 */
package com.hy.sdk.inner;

import android.app.Activity;
import android.content.Intent;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.hy.sdk.HYData;
import com.hy.sdk.utils.HYSdkConfig;

import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGoogleLogin {

    private CredentialManager credentialManager;
    private GetCredentialRequest credentialRequest;
    private CancellationSignal cancellationSignal;
    public boolean isBindGoogle = false;
    public boolean isUnBindGoogle = false;
    private long lastLoginMills;//登录 快速点击

    /**
     * Prefixes the message before sending it, and an already prefixed message is prefixed again,
     * so "google login Unexpected type of credential" arrives as "google login Error getting (or
     * preparing) credential: google login Unexpected type of credential".
     */
    private void handleFailure(String message) {
        HYUtils.getInstance().hyLog("google login "+"Error getting (or preparing) credential: " + message);
        if(HYData.getInstance().getSdkInnerCallBack()!=null){
            HYData.getInstance().getSdkInnerCallBack().callback(HYSdkInnerCallBack.INNER_GOOGLE_LOGIN_FAIL_CALLBACK, "google login " + "Error getting (or preparing) credential: " + message);
        }
    }

    /**
     * Runs on the executor thread given to getCredentialAsync, not on the main thread, so the
     * inner callback is also called from that thread.
     */
    private void handleSignInResult(GetCredentialResponse response) {
        Credential credential = response.getCredential();
        if ((credential instanceof PublicKeyCredential)) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            HYUtils.getInstance().hyLog("google login "+"responseJson:" + responseJson);
        } else if ((credential instanceof PasswordCredential)) {
            String username = ((PasswordCredential) credential).getId();
            HYUtils.getInstance().hyLog("google login "+"username:" + username);
        } else if ((credential instanceof CustomCredential)) {
            // A custom credential counts only when its type string is the Google ID token type;
            // its data bundle is then parsed into a GoogleIdTokenCredential.
            if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType())) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
                String idToken = googleIdTokenCredential.getIdToken();
                try {
                    // Payload keys match the Facebook login: loginType "google", third_uid from
                    // the account id, user_name from the display name and third_token holding the
                    // ID token; a JSON failure is only printed.
                    JSONObject object = new JSONObject();
                    object.put("loginType","google");
                    object.put("third_uid",googleIdTokenCredential.getId());
                    object.put("user_name",googleIdTokenCredential.getDisplayName());
                    object.put("third_token",idToken);
                    HYUtils.getInstance().hyLog("google login "+"info:"+googleIdTokenCredential.getId());
                    if(HYData.getInstance().getSdkInnerCallBack()!=null){
                        HYData.getInstance().getSdkInnerCallBack().callback(HYSdkInnerCallBack.INNER_GOOGLE_LOGIN_SUC_CALLBACK, object.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                HYUtils.getInstance().hyLog("google login "+"Unexpected type of credential");
                handleFailure("google login "+"Unexpected type of credential");
            }
        } else {
            HYUtils.getInstance().hyLog("google login "+"Unexpected type of credential2");
            handleFailure("google login "+"Unexpected type of credential2");
        }
    }

    /**
     * Needs a valid Activity, and the server client id comes from the SDK config key
     * google_server_client_id.
     */
    public void init(Activity aty) {
        //快速凭证开始
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        // Any Google account on the device may be offered, not only ones that authorized this app
        // before, and auto-select is allowed.
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(HYSdkConfig.getConfigByKey("google_server_client_id"))
                .setAutoSelectEnabled(true)
                .build();
        credentialRequest = new GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build();
        credentialManager = CredentialManager.Companion.create(aty);
        //快速凭证结束
    }

    /**
     * Calls within 1 s of the last accepted one are dropped.
     */
    public void login(Activity aty) {
        long mills = System.currentTimeMillis();
        if (mills - lastLoginMills < 1000) {
            return;
        }
        lastLoginMills = mills;
        // When init has not run, this call only prepares the manager and request and returns
        // without asking for a credential, so no callback follows; a later call at least 1 s on
        // starts the sign-in.
        if (credentialManager == null) {
            init(aty);
            return;
        }

        // Each login passes a new single-thread executor, and onError or onResult runs on it.
        credentialManager.getCredentialAsync(
                aty,
                credentialRequest,
                cancellationSignal,
                Executors.newSingleThreadExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {

                    @Override
                    public void onError(GetCredentialException e) {
                        handleFailure(e.getMessage());
                    }

                    @Override
                    public void onResult(GetCredentialResponse getCredentialResponse) {
                        handleSignInResult(getCredentialResponse);
                    }
                });
    }

    public void signOut(Activity aty){
        ClearCredentialStateRequest request = new ClearCredentialStateRequest();
        // Before init there is no manager, so sign-out does nothing; either outcome is only
        // logged, with no inner callback.
        if(credentialManager!=null){
            credentialManager.clearCredentialStateAsync(
                    request,
                    cancellationSignal,
                    Executors.newSingleThreadExecutor(),
                    new CredentialManagerCallback<Void, ClearCredentialException>() {
                        @Override
                        public void onError(ClearCredentialException e) {
                            HYUtils.getInstance().hyLog("退出失败");
                        }

                        @Override
                        public void onResult(Void unused) {
                            HYUtils.getInstance().hyLog("退出成功");
                        }
                    }
            );
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs, because the Credential Manager flow returns through its callback and not
        // through activity results.
        HYUtils.getInstance().hyLog("google login "+"requestCode:"+requestCode+",resultCode:"+resultCode);
    }
}
