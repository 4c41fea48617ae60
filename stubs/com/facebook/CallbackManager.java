// Stand-in for Facebook Login (com.facebook). The served facebook-login is not whole here (its POM
// names jars the registry does not have), and there is no Facebook app or
// server to sign in with.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/** Routes an activity result to the callback registered for its request code. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
