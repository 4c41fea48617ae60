// Stand-in for androidx.credentials (Credential Manager). The served androidx.credentials 1.3.0
// with googleid 1.1.0 never calls back from getCredentialAsync under Robolectric (no credential
// provider service here).
package androidx.credentials.exceptions;

/** No credential on the device matches the request. */
public class NoCredentialException extends GetCredentialException {
    private static final String TYPE_NO_CREDENTIAL = "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL";

    public NoCredentialException(String errorMessage) {
        super(TYPE_NO_CREDENTIAL, errorMessage);
    }
}
