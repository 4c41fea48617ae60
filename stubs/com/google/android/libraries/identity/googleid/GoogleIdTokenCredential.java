// Stand-in for Google ID sign-in (com.google.android.libraries.identity.googleid), used with the
// androidx.credentials stand-in. The served googleid 1.1.0 with androidx.credentials 1.3.0 never
// calls back from getCredentialAsync under Robolectric (no credential provider here).
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

/** A Google account's ID token, carried in a CustomCredential's data Bundle. */
public final class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String KEY_ID = "googleid.id";
    private static final String KEY_DISPLAY_NAME = "googleid.display_name";
    private static final String KEY_ID_TOKEN = "googleid.id_token";

    public GoogleIdTokenCredential(String id, String displayName, String idToken) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, bundle(id, displayName, idToken));
    }

    private static Bundle bundle(String id, String displayName, String idToken) {
        Bundle data = new Bundle();
        data.putString(KEY_ID, id);
        data.putString(KEY_DISPLAY_NAME, displayName);
        data.putString(KEY_ID_TOKEN, idToken);
        return data;
    }

    /** Reads a credential back from the data Bundle of a CustomCredential of this type. */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String id = data.getString(KEY_ID);
        String idToken = data.getString(KEY_ID_TOKEN);
        if (id == null || idToken == null) {
            // A bundle missing the id or token fails with IllegalArgumentException here; the
            // googleid library throws its GoogleIdTokenParsingException instead.
            throw new IllegalArgumentException("Bundle holds no Google ID token credential");
        }
        return new GoogleIdTokenCredential(id, data.getString(KEY_DISPLAY_NAME), idToken);
    }

    public String getId() {
        return getData().getString(KEY_ID);
    }

    public String getDisplayName() {
        return getData().getString(KEY_DISPLAY_NAME);
    }

    public String getIdToken() {
        return getData().getString(KEY_ID_TOKEN);
    }
}
