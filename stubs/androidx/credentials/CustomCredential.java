// Stand-in for androidx.credentials (Credential Manager). The served androidx.credentials 1.3.0
// with googleid 1.1.0 never calls back from getCredentialAsync under Robolectric (no credential
// provider service here).
package androidx.credentials;

import android.os.Bundle;

/** A credential of a provider-defined type; its data Bundle is read by that provider's library. */
public class CustomCredential extends Credential {
    /**
     * No empty-type check here, unlike the library, which throws.
     */
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
