/*
 * Checks the hidden switch on the email login title. Ten taps within three seconds show the
 * AppLovin mediation debugger, turn on the SDK's debug log and toast a confirmation; a pause of
 * more than three seconds starts the count again.
 */
package com.hy.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.ui.fragment.EmailLoginFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The hidden debug switch on the email login page's title. */
public class EmailLoginDebugModeTest extends AccountPagesBase {

    @Test
    public void tenTitleTapsWithinThreeSecondsTurnOnDebugMode() throws Exception {
        openLoginPage();
        click("btn_email_login");
        assertTrue(page() instanceof EmailLoginFragment);

        tapTitle(9);
        // Sleeping 3.1 s in real time puts the tenth tap just past the three-second window, so
        // nine taps plus one do not trigger the switch.
        Thread.sleep(3100);
        tapTitle(1); // a pause of more than three seconds starts the count again
        assertFalse(AppLovinSdk.wasMediationDebuggerShown());
        assertFalse(HYUtils.getInstance().showDebugLog());

        // The single tap after the pause counts as the first, so these nine make ten and trigger
        // the switch.
        tapTitle(9);
        assertTrue(AppLovinSdk.wasMediationDebuggerShown());
        assertTrue(HYUtils.getInstance().showDebugLog());
        assertEquals("Debug Mode: Enabled", ShadowToast.getTextOfLatestToast());
    }

    private void tapTitle(int times) {
        for (int i = 0; i < times; i++) {
            click("login_title");
        }
    }
}
