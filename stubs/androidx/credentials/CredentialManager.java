// Stand-in for androidx.credentials (Credential Manager). The served androidx.credentials 1.3.0
// with googleid 1.1.0 never calls back from getCredentialAsync under Robolectric (no credential
// provider service here).
// Sign-in stand-in: the device has no Google account, so getCredentialAsync answers onError with a
// NoCredentialException; only a test's own setGoogleAccount puts one there, which is then returned
// as a Google ID token credential (a CustomCredential of GoogleIdTokenCredential's type) when the
// request asks for a Google ID. Results are delivered on the given Executor.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

public final class CredentialManager {
    /** Kotlin-style companion, as callers write CredentialManager.Companion.create(context). */
    public static final Companion Companion = new Companion();

    private static String sAccountId;
    private static String sAccountDisplayName;
    private static String sAccountIdToken;

    private CredentialManager() {
    }

    /** Test hook: the device has this Google account (replacing any earlier one). */
    public static synchronized void setGoogleAccount(String id, String displayName, String idToken) {
        sAccountId = id;
        sAccountDisplayName = displayName;
        sAccountIdToken = idToken;
    }

    /** Test hook: no Google account on the device again. */
    public static synchronized void reset() {
        sAccountId = null;
        sAccountDisplayName = null;
        sAccountIdToken = null;
    }

    /**
     * The context and cancellation signal are ignored here, and no provider is asked: the answer
     * depends only on the static account and the request's option types, whereas in the library
     * cancelling through the signal stops the request.
     */
    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        Credential credential = null;
        synchronized (CredentialManager.class) {
            if (sAccountId != null && asksForGoogleId(request)) {
                credential = new GoogleIdTokenCredential(sAccountId, sAccountDisplayName, sAccountIdToken);
            }
        }
        if (credential == null) {
            executor.execute(() -> callback.onError(new NoCredentialException("No credentials available")));
        } else {
            GetCredentialResponse response = new GetCredentialResponse(credential);
            executor.execute(() -> callback.onResult(response));
        }
    }

    /** Nothing is stored per app here, so clearing always succeeds. */
    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor,
                                          CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    private static boolean asksForGoogleId(GetCredentialRequest request) {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.getType())) {
                return true;
            }
        }
        return false;
    }

    public static final class Companion {
        private Companion() {
        }

        public CredentialManager create(Context context) {
            return new CredentialManager();
        }
    }
}
