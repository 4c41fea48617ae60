/*
 * Goes through the account center the way a user would, using AccountPagesBase to read the page
 * shown in the login dialog and to tap its views. The first test logs in as a guest, adds a Google
 * account from the main login page, and then uses the account list and Enter game to switch back
 * by quick login. The second shows that Enter game with the current account does no login. The
 * third marks the account deleted on the server and checks both cancel and confirm on the warning.
 * Progress is read from the game's OnLogin calls and from the requests the server recorded.
 */
package com.hy.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.credentials.CredentialManager;

import com.hy.sdk.data.model.AccountItem;
import com.hy.sdk.inner.HYInterface;
import com.hy.sdk.ui.fragment.AccountCenterFragment;
import com.hy.sdk.ui.fragment.MainLoginFragment;
import com.hy.sdk.ui.fragment.MessageDialogFragment;
import com.hy.sdk.ui.utils.ResourceUtils;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * The game's "Account" message opening the account center, and logging in to an account marked
 * deleted, through the real pages against the server stand-in.
 */
public class AccountCenterTest extends AccountPagesBase {

    @Test
    public void gameOpensAccountCenterWhichSwitchesToAnEarlierAccountByQuickLogin() throws Exception {
        String guestUid = logInAsGuest();
        String guestName = server.accountByUid(guestUid).accountName;
        openAccountCenter();
        assertTrue(page() instanceof AccountCenterFragment);
        assertEquals(guestName, text("tv_current_account"));
        // A guest account shows the guest icon and a visible bind button; logout is visible while
        // isOpenDelete keeps its default.
        assertEquals(ResourceUtils.getDrawableId("ic_guest"), icon("iv_account_icon"));
        assertEquals(View.VISIBLE, find("btn_bind_account").getVisibility());
        assertEquals(View.VISIBLE, find("btn_logout").getVisibility());

        click("btn_switch_account");
        assertTrue(page() instanceof MainLoginFragment);
        // Back returns to the account center instead of closing the dialog.
        pressBack();
        assertTrue(page() instanceof AccountCenterFragment);

        // A second account: the user switches to Google on the main login page.
        CredentialManager.setGoogleAccount("g-7", "Gina", "google-id-token");
        // The sign-in started here returns the Google account that was just set.
        click("btn_switch_account");
        // These tests call allowNextClick before every tap that starts a login.
        allowNextClick();
        click("btn_google_login");
        // Two game calls: the guest OnLogin and this one.
        waitFor("the Google login", () -> game().size() == 2);
        assertPageClosed();
        // The server keys the Google account as google_ plus its id.
        String googleUid = server.account("google_g-7").uid;
        assertTrue(lastLoginIs(googleUid));

        openAccountCenter();
        assertEquals("Gina", text("tv_current_account"));
        assertEquals(ResourceUtils.getDrawableId("ic_google"), icon("iv_account_icon"));
        // A Google account has nothing to bind, so the bind button is hidden but keeps its space:
        // INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, find("btn_bind_account").getVisibility());
        click("btn_dropdown_menu");
        ListView list = find("account_list");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // The test does not fix the list order, so the guest row is found by its account name.
        int guestRow = ((AccountItem) list.getAdapter().getItem(0)).getAccountName().equals(guestName) ? 0 : 1;
        // Picking a row only changes the shown account and closes the list; no login happens until
        // Enter game.
        list.performItemClick(null, guestRow, guestRow);
        assertEquals(guestName, text("tv_current_account"));
        assertEquals(View.GONE, list.getVisibility());

        allowNextClick();
        click("btn_enter_game");
        waitFor("the quick login", () -> game().size() == 3);
        assertTrue(game().get(2), lastLoginIs(guestUid));
        List<Map<String, String>> logins = server.requests("/v1/User/Login");
        // The last login request has type quick, so the saved account was reused and no new guest
        // login was made.
        assertEquals("quick", logins.get(logins.size() - 1).get("loginType"));
        assertPageClosed();
    }

    @Test
    public void enterGameWithTheCurrentAccountOnlyClosesAndDeleteFollowsTheSwitch() throws Exception {
        // isOpenDelete 0 hides the logout button.
        server.setSwitch("isOpenDelete", 0);
        logInAsGuest();
        openAccountCenter();
        assertEquals(View.INVISIBLE, find("btn_logout").getVisibility());

        click("btn_dropdown_menu");
        ListView list = find("account_list");
        assertEquals(1, list.getAdapter().getCount());
        // Picking the current account and pressing Enter game only closes the page: the server
        // still has one login request and the game one OnLogin.
        list.performItemClick(null, 0, 0);
        allowNextClick();
        click("btn_enter_game");
        assertPageClosed();
        idle();
        assertEquals(1, server.requests("/v1/User/Login").size());
        assertEquals(1, game().size());
    }

    @Test
    public void deletedAccountLoginAsksFirstCancelDropsItConfirmCompletesAndRestores() throws Exception {
        String uid = logInAsGuest();
        synchronized (server) {
            // The state is changed while holding the server's lock, which the test also takes to
            // read it back below.
            server.accountByUid(uid).accountState = 1; // deleted meanwhile, as the web page does
        }
        openAccountCenter();
        click("btn_switch_account");
        allowNextClick();
        click("btn_guest_login");
        waitFor("the deleted-account message", () -> page() instanceof MessageDialogFragment);
        assertEquals(ResourceUtils.getString("error_login_deleted_account"), text("tv_message"));

        click("btn_cancel");
        // Cancel leaves the user on the main login page, with no new login and the held login
        // dropped.
        assertTrue(page() instanceof MainLoginFragment);
        assertEquals("Back has no earlier page to put under it", 0, dialog().getChildFragmentManager().getBackStackEntryCount());
        assertNull("the held login is dropped", field(HYInterface.getInstance(), "mLoginRunnable"));
        assertEquals(1, game().size());

        allowNextClick();
        click("btn_guest_login");
        waitFor("the deleted-account message again", () -> page() instanceof MessageDialogFragment);
        // Confirm finishes the held login. The account is then restored through Account/subscribe,
        // its state goes back to 0, and no unsubscribe is sent.
        click("btn_confirm");
        assertPageClosed();
        waitFor("the login completed", () -> game().size() == 2 && lastLoginIs(uid));
        waitFor("the account restored", () -> server.requests("/v1/Account/subscribe").size() == 1);
        synchronized (server) {
            assertEquals(0, server.accountByUid(uid).accountState);
        }
        assertTrue(server.requests("/v1/Account/unsubscribe").isEmpty());
    }
}
