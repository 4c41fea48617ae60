// Stand-in for androidx.credentials (Credential Manager). The served androidx.credentials 1.3.0
// with googleid 1.1.0 never calls back from getCredentialAsync under Robolectric (no credential
// provider service here).
package androidx.credentials;

/** One kind of credential a GetCredentialRequest asks for (parent of GetGoogleIdOption). */
public abstract class CredentialOption {
    private final String type;

    /**
     * Only the type is kept; the library's constructor also takes request and query Bundles.
     */
    protected CredentialOption(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
