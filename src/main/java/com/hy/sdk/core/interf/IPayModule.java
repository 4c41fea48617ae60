/*
 * Contract for a pluggable payment provider: set up, pay with an HYPayInfo, report errors, receive
 * forwarded Activity results, and report billing setup and start the purchase flow.
 */
package com.hy.sdk.core.interf;

import android.app.Activity;
import android.content.Intent;

import com.hy.sdk.bean.HYPayInfo;

public interface IPayModule {
    void init();
    void pay(HYPayInfo payInfo);
    void error(String msg);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void payLogin(Activity activity);
    boolean isIabSetupOk();
    void startIapFlow(Activity activity);
}
