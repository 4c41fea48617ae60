// Stand-in for androidx.credentials (Credential Manager). The served androidx.credentials 1.3.0
// with googleid 1.1.0 never calls back from getCredentialAsync under Robolectric (no credential
// provider service here).
package androidx.credentials;

import android.os.Bundle;

public class PublicKeyCredential extends Credential {
    private static final String TYPE_PUBLIC_KEY_CREDENTIAL = "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL";
    private static final String KEY_RESPONSE_JSON = "authentication_response_json";

    /**
     * An empty string is accepted in this stub, unlike androidx.credentials, which throws
     * IllegalArgumentException for it.
     */
    public PublicKeyCredential(String authenticationResponseJson) {
        super(TYPE_PUBLIC_KEY_CREDENTIAL, bundle(authenticationResponseJson));
    }

    private static Bundle bundle(String authenticationResponseJson) {
        Bundle data = new Bundle();
        data.putString(KEY_RESPONSE_JSON, authenticationResponseJson);
        return data;
    }

    public String getAuthenticationResponseJson() {
        return getData().getString(KEY_RESPONSE_JSON);
    }
}
