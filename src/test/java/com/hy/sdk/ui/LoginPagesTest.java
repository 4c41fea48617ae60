/*
 * End-to-end tests of the login flow. The game calls Accessor.Login, and the SDK either logs in
 * silently or opens its login page; a successful login ends in the game's NativeAgent.OnLogin.
 * Server switches are set before startGame, and quick_stat 0 makes the page open. Each test drives
 * MainLoginFragment and the email, register, forgot-password and quick-login pages through the
 * base class's helpers. It then checks the requests the server received, the toasts shown and
 * whether the page closed.
 */
package com.hy.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hy.sdk.HYSdkApplication;
import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.server.HYServerStub;
import com.hy.sdk.ui.fragment.EmailLoginFragment;
import com.hy.sdk.ui.fragment.ForgotPasswordFragment;
import com.hy.sdk.ui.fragment.MainLoginFragment;
import com.hy.sdk.ui.fragment.MessageDialogFragment;
import com.hy.sdk.ui.fragment.QuickLoginFragment;
import com.hy.sdk.ui.fragment.RegisterFragment;
import com.hy.sdk.ui.utils.ResourceUtils;
import com.pellalix.channelagent.Accessor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Login from the game's Accessor.Login to its NativeAgent.OnLogin, through the SDK's login pages,
 * against the server stand-in.
 */
public class LoginPagesTest extends LoginPageTestBase {

    /** First open, quick_stat 1, no saved login: a silent guest login and no page. */
    @Test
    public void firstOpenLogsInAsGuestWithoutAPage() throws Exception {
        startGame();
        Accessor.Login();
        waitForOnLogin("the silent guest login", 1);
        // The first login request is a visitor login, and the server names the new account guest_
        // followed by its uid.
        assertEquals("visitor", logins().get(0).get("loginType"));
        assertEquals("guest_" + uid(), server.accountByUid(uid()).account);
        assertNull("no login page", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Otherwise (quick_stat 0) the login page opens; its guest login reaches OnLogin and closes it. */
    @Test
    public void loginOpensThePageWhoseGuestLoginReachesTheGame() throws Exception {
        server.setSwitch("quick_stat", 0);
        startGame();
        loginFromGameOpensPage();
        MainLoginFragment main = current(MainLoginFragment.class);
        assertTrue("the agreement box starts ticked", ((CheckBox) view(main, "cb_agreement")).isChecked());
        // Opening the page sends no login request by itself.
        assertTrue(logins().isEmpty());

        click(main, "btn_guest_login");
        waitForOnLogin("the page's guest login", 1);
        assertEquals("guest_" + uid(), server.accountByUid(uid()).account);
        assertPageClosed();
    }

    /** Once the page's activity has gone (closed with Back), a second Accessor.Login opens the page again. */
    @Test
    public void pageOpensAgainAfterItWentAway() throws Exception {
        server.setSwitch("quick_stat", 0);
        startGame();
        loginFromGameOpensPage();
        current(MainLoginFragment.class);
        // Back is sent as a key-up event to the dialog's own window to close the page.
        dialog().requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertPageClosed();

        allowNextLogin();
        Accessor.Login();
        idle();
        // While the closed page's activity has not been destroyed, a second Accessor.Login starts
        // no new activity.
        assertNull("no second page while the first is still there",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Destroying the activity through its controller is what lets the next Accessor.Login open
        // a page.
        page.pause().stop().destroy();
        allowNextLogin();
        loginFromGameOpensPage();
        current(MainLoginFragment.class);
        // Neither closing the page with Back nor reopening it sent anything to the game.
        assertTrue(game().isEmpty());
    }

    /** The buttons follow init's switches; email opens email login; an unticked agreement blocks the guest login. */
    @Test
    public void mainPageFollowsInitSwitchesAndTheAgreement() throws Exception {
        server.setSwitch("quick_stat", 0);
        server.setSwitch("open_facebook_login", 0);
        startGame();
        loginFromGameOpensPage();
        MainLoginFragment main = current(MainLoginFragment.class);
        // With open_facebook_login at 0, the Facebook button is INVISIBLE and still takes its
        // space, while the Google button stays visible.
        assertEquals(View.INVISIBLE, view(main, "btn_facebook_login").getVisibility());
        assertEquals(View.VISIBLE, view(main, "btn_google_login").getVisibility());

        click(main, "btn_email_login");
        // main is fetched again after Back, because the page shown may be a different instance.
        click(current(EmailLoginFragment.class), "btn_back");
        main = current(MainLoginFragment.class);

        CheckBox agreement = view(main, "cb_agreement");
        agreement.setChecked(false);
        // With the box unticked, the click only shows a toast, and loading() confirms that no
        // request started.
        click(main, "btn_guest_login");
        assertEquals(string("error_agree_protocol"), toast());
        assertFalse("no login started", loading());
        agreement.setChecked(true);
        allowNextClick();
        click(main, "btn_guest_login");
        waitForOnLogin("the guest login", 1);
        // Exactly one login request proves the unticked click sent none.
        assertEquals("only the ticked click sent a login", 1, logins().size());
    }

    /** Email login with a good password closes the page and the game gets OnLogin for that account. */
    @Test
    public void emailLoginReachesTheGame() throws Exception {
        HYServerStub.Account account = server.createEmailAccount("ann@example.com", "secret1");
        server.setSwitch("quick_stat", 0);
        startGame();
        loginFromGameOpensPage();
        emailLogin("ann@example.com", "secret1");
        waitForOnLogin("the email login", 1);
        assertEquals(account.uid, uid());
        assertPageClosed();
    }

    /** After a logout, the email page's dropdown lists the email accounts logged in before and fills the field. */
    @Test
    public void emailDropdownListsEarlierEmailAccounts() throws Exception {
        server.createEmailAccount("ann@example.com", "secret1");
        server.setSwitch("quick_stat", 0);
        startGame();
        loginFromGameOpensPage();
        // A guest login comes first and an email login follows, so the saved history holds both
        // kinds and the dropdown's filtering can be seen.
        click(current(MainLoginFragment.class), "btn_guest_login");
        waitForOnLogin("a guest login", 1);
        logOutAndOpenThePageAgain();
        emailLogin("ann@example.com", "secret1");
        waitForOnLogin("the email login", 2);
        logOutAndOpenThePageAgain();

        click(current(MainLoginFragment.class), "btn_email_login");
        EmailLoginFragment email = current(EmailLoginFragment.class);
        ListView list = view(email, "account_list");
        // The list starts hidden, and the dropdown button shows it.
        assertEquals(View.GONE, list.getVisibility());
        click(email, "btn_dropdown_menu");
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list has one row although two accounts have logged in, because the guest account is
        // left out.
        assertEquals("only the email account is listed", 1, list.getAdapter().getCount());
        // The row view is built from the adapter directly so its text can be read and the row
        // passed to performItemClick.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ann@example.com", ((TextView) row.findViewById(ResourceUtils.getId("tv_account"))).getText().toString());
        // Picking the row copies its address into the email field and hides the list again.
        list.performItemClick(row, 0, 0);
        idle();
        assertEquals("ann@example.com", ((TextView) view(email, "et_email")).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Registering a new email logs in: the server has the account and the game gets OnLogin for it. */
    @Test
    public void registerLogsIn() throws Exception {
        server.setSwitch("quick_stat", 0);
        startGame();
        loginFromGameOpensPage();
        click(current(MainLoginFragment.class), "btn_email_login");
        click(current(EmailLoginFragment.class), "tv_register");
        RegisterFragment register = current(RegisterFragment.class);
        type(register, "et_email", "new@example.com");
        type(register, "et_password", "secret2");
        type(register, "et_confirm_password", "secret2");
        // On the register page, the submit button is btn_login.
        click(register, "btn_login");
        waitForOnLogin("the registration", 1);
        assertEquals(server.account("new@example.com").uid, uid());
        // is_register 1 marks this request, sent to the same login endpoint, as a registration.
        assertEquals("1", logins().get(0).get("is_register"));
        assertPageClosed();
    }

    /** An accepted reset request shows the reset-success page, whose button goes back to email login. */
    @Test
    public void forgotPasswordShowsSuccessAndGoesBack() throws Exception {
        server.createEmailAccount("ann@example.com", "secret1");
        server.setSwitch("quick_stat", 0);
        startGame();
        loginFromGameOpensPage();
        click(current(MainLoginFragment.class), "btn_email_login");
        click(current(EmailLoginFragment.class), "tv_forgot_password");
        ForgotPasswordFragment forgot = current(ForgotPasswordFragment.class);
        type(forgot, "et_email", "ann@example.com");
        click(forgot, "btn_confirm");
        // The message page appears only after the reset request completes, so the test waits for
        // it before fetching it.
        waitFor("the reset-success page", () -> current() instanceof MessageDialogFragment);
        MessageDialogFragment success = current(MessageDialogFragment.class);
        assertEquals(string("reset_password_success"), ((TextView) view(success, "tv_message")).getText().toString());
        // The reset request carried the typed email.
        assertEquals("ann@example.com", server.requests("/v1/AppGame/sendResetLink").get(0).get("email"));

        click(success, "btn_confirm");
        current(EmailLoginFragment.class);
        // Confirming leaves only the email page in the child fragment manager, and the activity
        // stays open.
        assertEquals("the email page alone", 1, dialog().getChildFragmentManager().getFragments().size());
        assertFalse(page.get().isFinishing());
    }

    /** With a saved login the page opens on quick login, logs in with the saved account and password, welcomes and closes 2 s later. */
    @Test
    public void quickLoginWithTheSavedLogin() throws Exception {
        // No switch is set, so the first Accessor.Login logs in silently as a guest and saves that
        // login.
        startGame();
        Accessor.Login();
        waitForOnLogin("the silent guest login", 1);
        // The saved account name is kept to compare with the quick login's request.
        String account = HYUtils.getInstance().hyLoginResult.getD().getAccount();

        allowNextLogin();
        allowNextClick();
        loginFromGameOpensPage();
        // The page opens on quick login because a saved login exists, and the quick login is sent
        // without any tap.
        QuickLoginFragment quick = current(QuickLoginFragment.class);
        waitForOnLogin("the quick login", 2);
        // Index 1 is the quick login; index 0 was the silent guest login.
        Map<String, String> request = logins().get(1);
        assertEquals("quick", request.get("loginType"));
        assertEquals(account, request.get("account"));
        // The password sent is the quick password the server stores for that account.
        assertEquals(server.account(account).quickPassword, request.get("password"));
        assertEquals(string("quick_login_welcome"), ((TextView) view(quick, "tv_status")).getText().toString());

        // The page closes 2 s after the welcome: at 1.9 s it is still open, and by 2.9 s it has
        // closed.
        idleFor(1900);
        assertFalse("still showing before 2 s", page.get().isFinishing());
        idleFor(1000);
        assertPageClosed();
    }

    /** A refused quick login shows the server's msg and returns to the main login page. */
    @Test
    public void refusedQuickLoginReturnsToTheMainPage() throws Exception {
        startGame();
        Accessor.Login();
        waitForOnLogin("the silent guest login", 1);
        // The saved login JSON has its password replaced with changed0 and is written back, so the
        // next quick login sends a password the server refuses; commit, unlike apply, writes
        // before returning.
        String saved = HYUtils.getInstance().hyLoginResultJson;
        String password = HYUtils.getInstance().hyLoginResult.getD().getPassword();
        HYSdkApplication.getContext().getSharedPreferences("hy", 0).edit()
                .putString("login_suc_info", saved.replace(password, "changed0")).commit();

        allowNextLogin();
        allowNextClick();
        loginFromGameOpensPage();
        // A refusal sends the dialog back to MainLoginFragment, and the toast shows the server's
        // msg.
        waitFor("the refusal", () -> current() instanceof MainLoginFragment);
        assertEquals("quick", logins().get(1).get("loginType"));
        assertEquals("wrong password", toast());
        // The game still holds only the first OnLogin.
        assertEquals(1, game().size());
        assertFalse(page.get().isFinishing());
    }

    /** Each form's field messages (no request sent) and the server's refusals shown as its msg. */
    @Test
    public void formsCheckTheirFieldsAndShowTheServersRefusals() throws Exception {
        server.createEmailAccount("ann@example.com", "secret1");
        server.setSwitch("quick_stat", 0);
        startGame();
        loginFromGameOpensPage();
        click(current(MainLoginFragment.class), "btn_email_login");
        EmailLoginFragment email = current(EmailLoginFragment.class);
        // checkFields tries the five bad inputs; after that, a well-formed form with a wrong
        // password is the only request sent.
        checkFields(email, "btn_login");
        submit(email, "btn_login", "ann@example.com", "wrong12");
        waitFor("the refusal", () -> "wrong password".equals(toast()));
        assertEquals("only the good form was sent", 1, logins().size());

        click(email, "tv_forgot_password");
        ForgotPasswordFragment forgot = current(ForgotPasswordFragment.class);
        // A null password skips the password field, since only the email is checked on this form.
        submit(forgot, "btn_confirm", "", null);
        assertEquals(string("error_empty_email"), toast());
        submit(forgot, "btn_confirm", "ann@example", null);
        assertEquals(string("error_invalid_email"), toast());
        click(forgot, "btn_back");

        click(current(EmailLoginFragment.class), "tv_register");
        RegisterFragment register = current(RegisterFragment.class);
        // The register form follows the same field rules; its confirm field is then set to differ
        // from the password to test the mismatch check.
        checkFields(register, "btn_login");
        type(register, "et_confirm_password", "secret2");
        submit(register, "btn_login", "ann@example.com", "secret1");
        assertEquals(string("error_password_not_match"), toast());
        assertFalse("no request started", loading());
        type(register, "et_confirm_password", "secret1");
        allowNextClick();
        submit(register, "btn_login", "ann@example.com", "secret1");
        waitFor("the refusal", () -> "email already registered".equals(toast()));
        // There are two requests in total, the wrong-password login and the refused registration;
        // the forgot-password form sent none.
        assertEquals("only the good form was sent", 2, logins().size());
        assertTrue(server.requests("/v1/AppGame/sendResetLink").isEmpty());
        // After a refusal, the register page stays and the game has received nothing.
        assertTrue(current() instanceof RegisterFragment);
        assertTrue(game().isEmpty());
    }

    /** From the main page: email login with this email and password. */
    private void emailLogin(String address, String password) {
        click(current(MainLoginFragment.class), "btn_email_login");
        submit(current(EmailLoginFragment.class), "btn_login", address, password);
    }

    /** The page has gone; the player logs out (the SDK drops the saved last login) and the game logs in again. */
    private void logOutAndOpenThePageAgain() throws Exception {
        // The old page's activity is destroyed first, because a page that is still present blocks
        // a new one.
        page.pause().stop().destroy();
        LoginManager.getInstance().logout();
        allowNextLogin();
        allowNextClick();
        loginFromGameOpensPage();
    }

    /** Empty email, invalid email, empty password, 21 and 5 characters: each its message (and no request: see callers). */
    private void checkFields(Fragment form, String button) {
        // Each row holds an email, a password and the expected message name. 21 characters and 5
        // characters both give error_password_length; the passwords these tests accept have 7
        // characters.
        String[][] cases = {
                {"", "secret1", "error_empty_email"},
                {"ann@example", "secret1", "error_invalid_email"},
                {"ann@example.com", "", "error_empty_password"},
                {"ann@example.com", "123456789012345678901", "error_password_length"},
                {"ann@example.com", "12345", "error_password_length"}};
        for (String[] c : cases) {
            submit(form, button, c[0], c[1]);
            // The message names the inputs, so a failure shows which case broke.
            assertEquals(c[0] + " / " + c[1], string(c[2]), toast());
            assertFalse("no request started", loading());
        }
    }

    private boolean loading() {
        // A visible loading_bar means a request is under way; the field checks must stop before it
        // shows.
        return dialog().requireView().findViewById(ResourceUtils.getId("loading_bar")).getVisibility() == View.VISIBLE;
    }

    private static void submit(Fragment form, String button, String email, String password) {
        // Clears the last toast so a toast from an earlier submit cannot satisfy the next check.
        ShadowToast.reset();
        type(form, "et_email", email);
        if (password != null) {
            type(form, "et_password", password);
        }
        click(form, button);
    }
}
