// Stand-in for Firebase (com.google.firebase). The served firebase-analytics 22.1.0 and
// firebase-installations 17.2.0 are not whole here (their POMs name jars the registry does not
// have).
// getId answers with a Task of the served play-services-tasks holding an installation id that is
// made once (from a UUID) and kept for the life of the process.
package com.google.firebase.installations;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class FirebaseInstallations {
    private static final FirebaseInstallations sInstance = new FirebaseInstallations();

    private String installationId;

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return sInstance;
    }

    public synchronized Task<String> getId() {
        if (installationId == null) {
            UUID uuid = UUID.randomUUID();
            ByteBuffer bytes = ByteBuffer.allocate(16);
            bytes.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
            // Firebase sets the first four bits of an installation id to 0111; here the random
            // bytes are encoded as drawn, so the id may start with any character.
            installationId = Base64.encodeToString(bytes.array(),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        return Tasks.forResult(installationId);
    }
}
