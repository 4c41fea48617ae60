// Stand-in for androidx.credentials (Credential Manager). The served androidx.credentials 1.3.0
// with googleid 1.1.0 never calls back from getCredentialAsync under Robolectric (no credential
// provider service here).
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception {
    /**
     * Only a message is kept here; the library's class also carries a type.
     */
    protected ClearCredentialException(String errorMessage) {
        super(errorMessage);
    }
}
