/*
 * Contract for a pluggable login provider: set up with init, sign in from an Activity, sign out,
 * and receive forwarded Activity results.
 */
package com.hy.sdk.core.interf;

import android.app.Activity;
import android.content.Intent;

public interface ILoginModule {
    void init();
    void login(Activity activity);
    void logout();
    void onActivityResult(int requestCode, int resultCode, Intent data);

}
