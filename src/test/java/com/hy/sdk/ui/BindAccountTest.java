/*
 * Drives a logged-in guest through the account center's bind page for Google, Facebook and email.
 * Each test checks both the pages shown and the account record the server holds afterwards. Every
 * test logs in as a guest first, so the uid it keeps is the account the bind must change. Reads of
 * that account hold the server's lock. Facebook binds are started by startFacebookBind and
 * answered later with answerFacebook or answerFacebookSignIn, so a test can change the page
 * between the tap and the answer.
 */
package com.hy.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import androidx.credentials.CredentialManager;

import com.hy.sdk.server.HYServerStub;
import com.hy.sdk.ui.fragment.BindAccountFragment;
import com.hy.sdk.ui.fragment.BindEmailFragment;
import com.hy.sdk.ui.fragment.MessageDialogFragment;
import com.hy.sdk.ui.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Binding a guest account from the account center. */
public class BindAccountTest extends AccountPagesBase {

    @Test
    public void guestBindsGoogleFromAccountCenterAndThenLogsInAsGoogle() throws Exception {
        // The returned uid is the guest account; after a bind, the same uid must carry the new
        // identity, and the later checks look it up by this uid.
        String uid = logInAsGuest();
        // Recording starts before the bind so the code reported on success is caught; the list is
        // only read, through waitFor, after the click.
        List<Integer> codes = recordSdkCodes();
        openAccountCenter();
        click("btn_bind_account");
        assertTrue(page() instanceof BindAccountFragment);
        assertEquals(View.VISIBLE, find("btn_bind_google").getVisibility());

        // The Google account is set before the tap so the bind finds this account.
        CredentialManager.setGoogleAccount("g-42", "Gina", "google-id-token");
        allowNextClick();
        click("btn_bind_google");
        waitFor("the bind-success message", () -> page() instanceof MessageDialogFragment);
        assertEquals(ResourceUtils.getString("bind_success"), text("tv_message"));
        // The test waits for code 11 as well as the dialog, because the dialog showing does not by
        // itself prove the code was reported.
        waitFor("SDK code 11", () -> codes.contains(11));
        // Holds the server's lock so the account's fields are read together.
        synchronized (server) {
            HYServerStub.Account account = server.accountByUid(uid);
            // This test expects type 3 with googleId g-42 for a guest bound to Google; the
            // Facebook and email tests expect 2 and 1.
            assertEquals(3, account.accountType);
            assertEquals("g-42", account.googleId);
        }
        click("btn_confirm");
        assertPageClosed();

        // The bound account is now a Google one: the next Google login is the same uid.
        openAccountCenter();
        // The account center now shows the Google display name and icon instead of the guest's.
        assertEquals("Gina", text("tv_current_account"));
        assertEquals(ResourceUtils.getDrawableId("ic_google"), icon("iv_account_icon"));
        click("btn_switch_account");
        allowNextClick();
        allowNextSignIn();
        click("btn_google_login");
        // The game list must hold two entries, the first guest login and this Google login;
        // lastLoginIs then checks that the Google login landed on the original uid.
        waitFor("the Google login", () -> game().size() == 2);
        assertTrue(lastLoginIs(uid));
        assertPageClosed();
    }

    @Test
    public void facebookBindCancelShowsWhyAndGoesBackThenARetryBinds() throws Exception {
        String uid = logInAsGuest();
        List<Integer> codes = recordSdkCodes();
        startFacebookBind();
        // After the tap and before any answer, the Facebook button is disabled.
        assertFalse(find("btn_bind_facebook").isEnabled());
        // A cancelled result with no data shows the message Cancel, and confirming returns to the
        // bind page rather than closing it.
        answerFacebook(Activity.RESULT_CANCELED, null);
        waitFor("the failure message", () -> page() instanceof MessageDialogFragment);
        assertEquals("Cancel", text("tv_message"));
        click("btn_confirm");
        assertTrue(page() instanceof BindAccountFragment);

        allowNextClick();
        allowNextSignIn();
        click("btn_bind_facebook");
        answerFacebookSignIn("fb-9", "fb-token");
        // The wait also matches the text, so a failure dialog, which is also a
        // MessageDialogFragment, cannot end it.
        waitFor("the bind-success message", () -> page() instanceof MessageDialogFragment
                && text("tv_message").equals(ResourceUtils.getString("bind_success")));
        waitFor("SDK code 11", () -> codes.contains(11));
        synchronized (server) {
            assertEquals(2, server.accountByUid(uid).accountType);
            assertEquals("fb-9", server.accountByUid(uid).facebookId);
        }
    }

    @Test
    public void facebookBindAnsweredAfterBackLeftTheBindPageStillBinds() throws Exception {
        String uid = logInAsGuest();
        List<Integer> codes = recordSdkCodes();
        startFacebookBind();
        // Back leaves the bind page before the answer arrives; the bind must still complete.
        pressBack();
        answerFacebookSignIn("fb-7", "fb-token");
        waitFor("SDK code 11", () -> codes.contains(11));
        synchronized (server) {
            assertEquals("fb-7", server.accountByUid(uid).facebookId);
        }
        // The wrapper activity that received the answer is not finishing, so leaving the bind page
        // did not close it.
        assertFalse(wrapper.get().isFinishing());
    }

    @Test
    public void emailBindChecksItsFieldsAndShowsTheServersRefusalOrSuccess() throws Exception {
        String uid = logInAsGuest();
        // An existing email account gives the server a reason to refuse the bind later.
        server.createEmailAccount("taken@example.com", "secret1");
        openAccountCenter();
        click("btn_bind_account");
        click("btn_bind_email");
        assertTrue(page() instanceof BindEmailFragment);

        // Three local checks follow: a bad email format, a password of spaces only, and an
        // unticked agreement; each is refused before any request.
        type("et_email", "not-an-email");
        type("et_password", "secret2");
        click("btn_bind");
        assertEquals(ResourceUtils.getString("email_tip"), ShadowToast.getTextOfLatestToast());
        type("et_email", "new@example.com");
        type("et_password", "  ");
        click("btn_bind");
        assertEquals(ResourceUtils.getString("password_hint"), ShadowToast.getTextOfLatestToast());
        type("et_password", "secret2");
        ((CheckBox) find("cb_agreement")).setChecked(false);
        click("btn_bind");
        assertEquals(ResourceUtils.getString("error_agree_protocol"), ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts reached the server's bind endpoint.
        assertTrue(server.requests("/v1/Account/bind").isEmpty());

        ((CheckBox) find("cb_agreement")).setChecked(true);
        type("et_email", "taken@example.com");
        allowNextClick();
        click("btn_bind");
        waitFor("the refusal", () -> page() instanceof MessageDialogFragment);
        // The dialog shows the server's own refusal text, and confirming returns to the email
        // form.
        assertEquals("email already registered", text("tv_message"));
        click("btn_confirm");
        assertTrue(page() instanceof BindEmailFragment);

        type("et_email", "new@example.com");
        type("et_password", "secret2");
        allowNextClick();
        click("btn_bind");
        waitFor("the bind-success message", () -> page() instanceof MessageDialogFragment);
        assertEquals(ResourceUtils.getString("bind_success"), text("tv_message"));
        synchronized (server) {
            // This test expects type 1 and the new address for an email bind.
            assertEquals(1, server.accountByUid(uid).accountType);
            assertEquals("new@example.com", server.accountByUid(uid).email);
        }
        click("btn_confirm");
        assertPageClosed();
    }

    /** Opens the bind page from the account center and taps Facebook. */
    private void startFacebookBind() throws Exception {
        openAccountCenter();
        click("btn_bind_account");
        // Leaves the Facebook sign-in started but unanswered; callers either answer it or act on
        // the page first.
        allowNextClick();
        click("btn_bind_facebook");
    }
}
