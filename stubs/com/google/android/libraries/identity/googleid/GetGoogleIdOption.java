// Stand-in for Google ID sign-in (com.google.android.libraries.identity.googleid), used with the
// androidx.credentials stand-in. The served googleid 1.1.0 with androidx.credentials 1.3.0 never
// calls back from getCredentialAsync under Robolectric (no credential provider here).
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

/** Asks a GetCredentialRequest for a Google ID token credential. */
public final class GetGoogleIdOption extends CredentialOption {
    private final boolean filterByAuthorizedAccounts;
    private final String serverClientId;
    private final boolean autoSelectEnabled;

    private GetGoogleIdOption(Builder builder) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL);
        this.filterByAuthorizedAccounts = builder.filterByAuthorizedAccounts;
        this.serverClientId = builder.serverClientId;
        this.autoSelectEnabled = builder.autoSelectEnabled;
    }

    @Override
    public String toString() {
        return "GetGoogleIdOption{serverClientId=" + serverClientId
                + ", filterByAuthorizedAccounts=" + filterByAuthorizedAccounts
                + ", autoSelectEnabled=" + autoSelectEnabled + "}";
    }

    public static final class Builder {
        private boolean filterByAuthorizedAccounts = true;
        private String serverClientId;
        private boolean autoSelectEnabled;

        public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
            this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder setAutoSelectEnabled(boolean autoSelectEnabled) {
            this.autoSelectEnabled = autoSelectEnabled;
            return this;
        }

        /**
         * Builds even with no server client id; the googleid library's GetGoogleIdOption rejects
         * an empty one with IllegalArgumentException.
         */
        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(this);
        }
    }
}
