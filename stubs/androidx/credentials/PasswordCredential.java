// Stand-in for androidx.credentials (Credential Manager). The served androidx.credentials 1.3.0
// with googleid 1.1.0 never calls back from getCredentialAsync under Robolectric (no credential
// provider service here).
package androidx.credentials;

import android.os.Bundle;

public class PasswordCredential extends Credential {
    private static final String TYPE_PASSWORD_CREDENTIAL = "android.credentials.TYPE_PASSWORD_CREDENTIAL";
    private static final String KEY_ID = "id";
    private static final String KEY_PASSWORD = "password";

    /**
     * An empty id or password is accepted in this stub, unlike androidx.credentials, which throws
     * IllegalArgumentException.
     */
    public PasswordCredential(String id, String password) {
        super(TYPE_PASSWORD_CREDENTIAL, bundle(id, password));
    }

    private static Bundle bundle(String id, String password) {
        Bundle data = new Bundle();
        data.putString(KEY_ID, id);
        data.putString(KEY_PASSWORD, password);
        return data;
    }

    public String getId() {
        return getData().getString(KEY_ID);
    }
}
