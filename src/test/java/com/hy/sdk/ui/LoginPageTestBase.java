/*
 * Helpers shared by the login-page tests: starting a login from the game side, finding the
 * LoginDialog and the page it shows, acting on its views, and checking what the game receives.
 * loginFromGameOpensPage must run first, since it sets page, which dialog, current and
 * assertPageClosed all read. Views are looked up by resource name through ResourceUtils. click and
 * current() call idle() so the main looper has run before the next check.
 */
package com.hy.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.cocos.game.AppTestBase;
import com.hy.sdk.bean.HYLoginResult;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.ui.dialog.LoginDialog;
import com.hy.sdk.ui.utils.ResourceUtils;
import com.hy.sdk.ui.wrapper.FragmentActivityWrapper;
import com.pellalix.channelagent.Accessor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The game's side of a login and the login page's views, for the login tests. */
abstract class LoginPageTestBase extends AppTestBase {
    /** The wrapper activity of the login page opened last. */
    protected ActivityController<FragmentActivityWrapper> page;

    /** The game calls Accessor.Login and the login page opens: its LoginDialog. */
    protected LoginDialog loginFromGameOpensPage() throws InterruptedException {
        // Accessor.Login is the game's entry point; the page is an activity the application
        // starts, so the test waits until Robolectric records that start.
        Accessor.Login();
        waitFor("the login page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // page holds the controller of the activity started from the application, for later
        // lookups and lifecycle calls.
        page = startedFromApp(FragmentActivityWrapper.class);
        idle();
        return dialog();
    }

    protected LoginDialog dialog() {
        // The dialog is found by its tag; once it is dismissed this returns null, which
        // assertPageClosed relies on.
        return (LoginDialog) page.get().getSupportFragmentManager().findFragmentByTag("login_dialog");
    }

    /** The page the dialog shows now. */
    protected Fragment current() {
        idle();
        // Pages are swapped inside the dialog's child fragment manager; the one in
        // fragment_container is the page the player sees.
        return dialog().getChildFragmentManager().findFragmentById(ResourceUtils.getId("fragment_container"));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T current(Class<T> type) {
        Fragment fragment = current();
        // The failure message names the page shown, and the cast below only runs once the type is
        // confirmed.
        assertTrue("showing " + fragment + ", not " + type.getSimpleName(), type.isInstance(fragment));
        return (T) fragment;
    }

    protected static <T extends View> T view(Fragment fragment, String id) {
        return fragment.requireView().findViewById(ResourceUtils.getId(id));
    }

    protected static void click(Fragment fragment, String id) {
        // performClick returns false when the view has no click listener, so a button that is not
        // wired up fails here.
        assertTrue(id + " clicked", view(fragment, id).performClick());
        idle();
    }

    protected static void type(Fragment fragment, String id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(String name) {
        return ResourceUtils.getString(name);
    }

    /** The uid of the SDK's current login. */
    protected static String uid() {
        return HYUtils.getInstance().hyLoginResult.getD().getUid();
    }

    /** The bodies of the login requests the server stand-in received. */
    protected List<Map<String, String>> logins() {
        return server.requests("/v1/User/Login");
    }

    /**
     * Waits for the game's NativeAgent.OnLogin and checks it carries the server's uid (as uid and
     * accountId) and the session token the SDK got with it.
     */
    protected static void waitForOnLogin(String what, int count) throws InterruptedException {
        // Only OnLogin calls are counted, so other calls to the game do not end the wait; a count
        // of 2 waits for a second login.
        waitFor(what + " reaching the game's OnLogin", () -> game().stream().filter(c -> c.startsWith("NativeAgent.OnLogin(")).count() >= count);
        HYLoginResult.DDTO d = HYUtils.getInstance().hyLoginResult.getD();
        // The last game call must equal the exact string built from the SDK's current login, with
        // the uid repeated as accountId; uid u and token t give
        // NativeAgent.OnLogin("{\"uid\":\"u\",\"accountId\":\"u\",\"token\":\"t\"}") with its
        // quotes escaped. Any game call made after OnLogin would fail this check.
        assertEquals("NativeAgent.OnLogin(\"{\\\"uid\\\":\\\"" + d.getUid() + "\\\",\\\"accountId\\\":\\\"" + d.getUid()
                + "\\\",\\\"token\\\":\\\"" + d.getToken() + "\\\"}\")", game().get(game().size() - 1));
    }

    /** The login page closed: LoginDialog dismissed and its activity finishing. */
    protected void assertPageClosed() {
        idle();
        assertTrue("the login page's activity is finishing", page.get().isFinishing());
        // The dialog must be gone from the fragment manager, not just hidden.
        assertEquals(null, page.get().getSupportFragmentManager().findFragmentByTag("login_dialog"));
    }
}
