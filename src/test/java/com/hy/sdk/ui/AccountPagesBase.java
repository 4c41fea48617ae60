/*
 * Gives the account page tests one way in: start the game and call Login, then take the
 * FragmentActivityWrapper the SDK started from the application context and work on the LoginDialog
 * inside it. Every reader goes through page(), which idles the main looper first so pending
 * fragment transactions land before a view is looked up, and taps and key presses idle again
 * afterwards. showWrapper sets the wrapper field, and every other helper uses it. So a
 * page-opening helper must run before find, click or assertPageClosed.
 */
package com.hy.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cocos.game.AppTestBase;
import com.hy.sdk.HYData;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.ui.dialog.LoginDialog;
import com.hy.sdk.ui.utils.ResourceUtils;
import com.hy.sdk.ui.wrapper.FragmentActivityWrapper;
import com.pellalix.channelagent.Accessor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** The game's start and the SDK's pages as the user meets them: the page on show, its views, taps. */
abstract class AccountPagesBase extends AppTestBase {
    /** The activity that shows the SDK's page now (opened from the application context). */
    protected ActivityController<FragmentActivityWrapper> wrapper;

    /** Starts the game and lets its first login run: with the defaults a silent guest login. Returns its uid. */
    protected String logInAsGuest() throws Exception {
        startAndLogIn();
        // With quick login on by default, Login signs in as a guest without showing a page, and
        // the OnLogin call marks the login as done.
        waitFor("the silent guest login", () -> gameGot("NativeAgent.OnLogin("));
        return HYUtils.getInstance().hyLoginResult.getD().getUid();
    }

    /** Starts the game with quick login off, so its login opens the main login page. */
    protected void openLoginPage() throws Exception {
        // The switch is set before the start so that the init answer carries it.
        server.setSwitch("quick_stat", 0);
        startAndLogIn();
        // The page is an activity started from the application, so it shows up as the next started
        // activity.
        waitFor("the login page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        showWrapper();
    }

    private void startAndLogIn() throws Exception {
        startGame();
        Accessor.Login();
    }

    /** The game asks for the account center, as its script does. */
    protected void openAccountCenter() {
        Accessor.OnMessage("{\"type\":\"Account\"}");
        showWrapper();
    }

    protected void showWrapper() {
        // idle lets the dialog and its first page attach before anything reads them.
        wrapper = startedFromApp(FragmentActivityWrapper.class);
        idle();
    }

    protected LoginDialog dialog() {
        // The dialog is found by its tag in the wrapper's fragment manager, and its pages live in
        // the dialog's child fragment manager.
        return (LoginDialog) wrapper.get().getSupportFragmentManager().findFragmentByTag("login_dialog");
    }

    /** The page now in the dialog's container. */
    protected Fragment page() {
        idle();
        return dialog().getChildFragmentManager().findFragmentById(ResourceUtils.getId("fragment_container"));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(String id) {
        // requireView throws if the page has no view yet, so a missing page fails here.
        return (T) page().requireView().findViewById(ResourceUtils.getId(id));
    }

    protected String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    protected void type(String id, String text) {
        ((EditText) find(id)).setText(text);
    }

    protected void click(String id) {
        // performClick returns false when the view has no click listener, so tapping a dead button
        // fails the test.
        assertTrue(id + " clicked", find(id).performClick());
        idle();
    }

    /** The page's dialog gets the Back key, as LoginDialog listens for it. */
    protected void pressBack() {
        // Only an ACTION_UP is sent, with no ACTION_DOWN before it.
        dialog().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Taps the link with this text in a checkbox's agreement text. */
    protected void clickLink(String id, String label) {
        TextView view = find(id);
        Spanned text = (Spanned) view.getText();
        // The link is found as the ClickableSpan that covers the label's text.
        int start = text.toString().indexOf(label);
        ClickableSpan[] spans = text.getSpans(start, start + label.length(), ClickableSpan.class);
        assertEquals("one link on " + label, 1, spans.length);
        spans[0].onClick(view);
        idle();
    }

    protected int icon(String id) {
        // The shadow keeps the resource id the drawable was created from, so the icon can be
        // compared with ResourceUtils ids.
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    /** The page has closed: its dialog finished the activity, which Android then destroys. */
    protected void assertPageClosed() {
        idle();
        // The SDK only finishes the activity. The controller then runs the rest of its lifecycle,
        // so the old activity is gone before the next step.
        assertTrue("the SDK page closed", wrapper.get().isFinishing());
        wrapper.pause().stop().destroy();
    }

    /** Answers the Facebook sign-in that the page's activity started. */
    protected void answerFacebook(int resultCode, Intent data) {
        // getNextStartedActivity takes the intent off the queue, so each sign-in is answered once.
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.facebook.login.LoginManager.ACTION_SIGN_IN, signIn.getAction());
        // The result goes to the wrapper, the activity that started the sign-in.
        shadowOf(wrapper.get()).receiveResult(signIn, resultCode, data);
        idle();
    }

    /** Answers the Facebook sign-in with this signed-in user. */
    protected void answerFacebookSignIn(String userId, String accessToken) {
        answerFacebook(Activity.RESULT_OK, new Intent()
                .putExtra(com.facebook.login.LoginManager.EXTRA_USER_ID, userId)
                .putExtra(com.facebook.login.LoginManager.EXTRA_ACCESS_TOKEN, accessToken));
    }

    /** Google and Facebook sign-in each drop a second start within 1 s of real time. */
    protected static void allowNextSignIn() throws Exception {
        set("com.hy.sdk.inner.HYGoogleLogin", HYData.getInstance().getHYGoogleLogin(), "lastLoginMills", 0L);
        set("com.hy.sdk.inner.HYFacebookLogin", HYData.getInstance().getHYFacebookLogin(), "lastLoginMills", 0L);
    }

    /** The last thing the game got is OnLogin for this uid. */
    protected static boolean lastLoginIs(String uid) {
        List<String> calls = game();
        // The JSON argument appears escaped in the call, hence the backslashes, and uid must be
        // its first field.
        return !calls.isEmpty() && calls.get(calls.size() - 1)
                .startsWith("NativeAgent.OnLogin(\"{\\\"uid\\\":\\\"" + uid + "\\\"");
    }

    protected static Object field(Object target, String name) {
        try {
            // getDeclaredField looks only at the target's own class and not at inherited fields. A
            // missing field becomes an AssertionError that fails the test.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
