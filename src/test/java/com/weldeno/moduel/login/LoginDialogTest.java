package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.weldeno.GuestSession.type;
import static com.weldeno.GuestSession.view;
import static com.weldeno.api.GameSession.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.facebook.AccessToken;
import com.weldeno.api.GameSession;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.WeldeNo;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.moduel.account.ForgetPasswordDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import standin.StandIns;

/**
 * The login screen as a player uses it, from the game's init and login calls to the game's
 * LoginCallBack, through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * Static so it keeps counting across the separate test instances JUnit creates, which keeps
     * names unique within a run.
     */
    private static int serial;
    private Activity activity;
    /**
     * Set by the success callback, and reset to null by each login call.
     */
    private String[] game;
    /**
     * Set by initFinished, and start waits on it.
     */
    private boolean initDone;

    @Before
    public void setUp() {
        // Each test begins with a new game activity and a finished init.
        activity = GameSession.newGame();
        start();
    }

    @Test
    public void registerThenLoginWithThatAccount() {
        String name = "amy" + (++serial);
        String[] first = register(name, "secret1");
        assertEquals(name, first[0]);

        // A second start, so the next login screen comes after init has loaded the account just
        // registered.
        start();
        LoginDialog dialog = login(false, LoginDialog.class);
        String[] second = submit(dialog, "ch_btn_login", name, "secret1");
        assertEquals(name, second[0]);
        // Logging in returns the same userId that registration gave.
        assertEquals(first[1], second[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        String name = "bob" + (++serial);
        register(name, "secret1");

        start();
        LoginDialog dialog = login(false, LoginDialog.class);
        type(dialog, "ch_edit_account", name);
        type(dialog, "ch_edit_pwd", "wrong");
        click(dialog, "ch_btn_login");
        // The toast carries the server's text, no success reaches the game, and the dialog stays
        // open.
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(game);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void registerByEmailWithItsCode() {
        String email = "carol" + (++serial) + "@mail.test";
        String[] got = registerByEmail(email, "secret1");
        assertEquals(email, got[0]);
    }

    @Test
    public void guestLogin() {
        LoginDialog dialog = login(false, LoginDialog.class);
        // performClick returns true only if a click listener is set on the button.
        assertTrue(view(dialog, "ch_btn_guest").performClick());
        // the request's progress shows until its answer is handled
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, progress);
        assertTrue(progress.isShowing());
        // The guest's user name starts with guest.
        assertTrue(awaitGame()[0].startsWith("guest"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void onlyTheChannelsTheServerOffersShow() {
        String offered = StandIns.passport.loginMethods;
        // The offered methods become a JSON list with google alone, and finally restores them so
        // later tests see the full set.
        StandIns.passport.loginMethods = "[\"google\"]";
        try {
            start();
            LoginDialog dialog = login(false, LoginDialog.class);
            assertEquals(View.VISIBLE, view(dialog, "ch_btn_google").getVisibility());
            assertEquals(View.GONE, view(dialog, "ch_btn_facebook").getVisibility());
            assertEquals(View.GONE, view(dialog, "ch_btn_vk").getVisibility());
            assertEquals(View.GONE, view(dialog, "ch_btn_line").getVisibility());
        } finally {
            StandIns.passport.loginMethods = offered;
        }
    }

    @Test
    public void googleLogin() {
        socialLogin("ch_btn_google");
    }

    @Test
    public void facebookLogin() {
        // No Facebook session on this device yet (a cached one would skip the login screen).
        AccessToken.setCurrentAccessToken(null);
        socialLogin("ch_btn_facebook");
    }

    @Test
    public void lineLogin() {
        socialLogin("ch_btn_line");
    }

    @Test
    public void vkLogin() throws Exception {
        LoginDialog dialog = login(false, LoginDialog.class);
        click(dialog, "ch_btn_vk");
        // VK opens its own web dialog, whose loaded URL starts with AUTH_URL and carries client_id
        // 7000001.
        VkAuthDialog auth = shown(VkAuthDialog.class);
        String page = shadowOf(auth.webView).getLastLoadedUrl();
        assertTrue(page.startsWith(VkAuthDialog.AUTH_URL + "?client_id=7000001&"));
        String redirect = StandIns.vkAuthorize(page);
        shadowOf(auth.webView).getWebViewClient().shouldOverrideUrlLoading(auth.webView, redirect);
        awaitGame();
        assertFalse(auth.isShowing());
    }

    @Test
    public void vkResultWithoutAUserIdIsNoSuccess() {
        final String[] got = new String[1];
        VkLoginListener listener = new VkLoginListener() {
            @Override
            public void onTokenReceived(String accessToken, String userID) {
                got[0] = "token for " + userID;
            }

            @Override
            public void onLoginCancel() {
                got[0] = "cancel";
            }

            @Override
            public void onLoginError(int type, String msg) {
                got[0] = msg;
            }
        };
        // the VK app's answer to a cancel
        new VkLogin(activity, listener).handleActivityResult(activity, new Intent().putExtra("cancel", 1), 10485,
                Activity.RESULT_OK);
        // A cancel extra in the VK activity result reaches onLoginError with this message, not
        // onLoginCancel.
        assertEquals("User canceled request", got[0]);

        // the web page's redirect with a token but no user id
        new VkLogin(activity, listener).startLogin();
        // A redirect that has access_token but no user_id is reported as a cancel, so
        // onTokenReceived is not called.
        VkAuthDialog auth = shown(VkAuthDialog.class);
        shadowOf(auth.webView).getWebViewClient().shouldOverrideUrlLoading(auth.webView,
                "https://oauth.vk.com/blank.html#access_token=abc");
        assertEquals("cancel", got[0]);
    }

    @Test
    public void forgotPasswordResetsItAndLoginTakesTheNewOne() {
        String email = "dan" + (++serial) + "@mail.test";
        // The userId is kept so that the login after the reset can be matched to the same account.
        String userId = registerByEmail(email, "secret1")[1];

        start();
        LoginDialog dialog = login(false, LoginDialog.class);
        click(dialog, "ch_text_forget");
        ForgetPasswordDialog forget = shown(ForgetPasswordDialog.class);
        type(forget, "ch_edit_1", email);
        click(forget, "ch_text_send");
        waitFor(() -> StandIns.passport.lastCode(email) != null);
        type(forget, "ch_edit_2", StandIns.passport.lastCode(email));
        type(forget, "ch_edit_3", "secret2");
        type(forget, "ch_edit_4", "secret2");
        click(forget, "ch_btn_1");
        // The reset dialog closes once the reset goes through, and the first login dialog is then
        // reused to sign in.
        waitFor(() -> !forget.isShowing());

        assertEquals(userId, submit(dialog, "ch_btn_login", email, "secret2")[1]);
    }

    @Test
    public void nextStartLogsInWithTheStoredAccount() {
        String name = "eve" + (++serial);
        String[] first = register(name, "secret1");

        start();
        // With allowAutoLogin true and a stored account, login shows AutoLoginDialog. idleFor then
        // advances the main looper by 2 s and runs the tasks due in that time, after which the
        // stored account signs in.
        AutoLoginDialog dialog = login(true, AutoLoginDialog.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String[] again = awaitGame();
        assertEquals(name, again[0]);
        assertEquals(first[1], again[1]);
        assertFalse(dialog.isShowing());
    }

    // ---------------------------------------------------------------------------------------

    /** A (re)start of the game: the SDK's init, which loads the stored accounts. */
    private void start() {
        // As in a new process, LifeCycleManager's guard against a login call within 3 s of the
        // last one starts afresh.
        try {
            // The field is reached by reflection, and setAccessible lets the test write it
            // whatever its access.
            Field last = LifeCycleManager.class.getDeclaredField("lastLoginTime");
            last.setAccessible(true);
            last.set(LifeCycleManager.getInstance(), 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        initDone = false;
        WeldeNo.init(activity, 1, new InitCallBack() {
            @Override
            public void initFinished() {
                initDone = true;
            }
        });
        // Blocks until initFinished has run, so that init is complete before any login call.
        waitFor(() -> initDone);
    }

    /** The game's login call; returns the login screen it opens. */
    private <T extends Dialog> T login(boolean allowAutoLogin, Class<T> type) {
        // Cleared first so awaitGame waits for this call's success and not an earlier one.
        game = null;
        WeldeNo.login(activity, new LoginCallBack() {
            @Override
            public void success(String userName, String userId, String token) {
                game = new String[]{userName, userId, token};
            }

            @Override
            public void failed(String msg) {
            }

            @Override
            public void exit() {
            }
        }, allowAutoLogin);
        // failed and exit do nothing, so a failure shows only as a toast and a game that stays
        // null.
        return shown(type);
    }

    private String[] register(String name, String password) {
        return submit(login(false, LoginDialog.class), "ch_btn_register", name, password);
    }

    private String[] registerByEmail(String email, String password) {
        LoginDialog dialog = login(false, LoginDialog.class);
        type(dialog, "ch_edit_account", email);
        click(dialog, "ch_text_send");
        waitFor(() -> StandIns.passport.lastCode(email) != null);
        type(dialog, "ch_edit_code", StandIns.passport.lastCode(email));
        return submit(dialog, "ch_btn_email_register", email, password);
    }

    /**
     * Types the account and password, taps the given button and waits for the game's success.
     */
    private String[] submit(LoginDialog dialog, String button, String account, String password) {
        type(dialog, "ch_edit_account", account);
        type(dialog, "ch_edit_pwd", password);
        click(dialog, button);
        return awaitGame();
    }

    /** A sign-in service's button: its (stand-in) screen runs and its result comes back to the game's activity. */
    private void socialLogin(String button) {
        click(login(false, LoginDialog.class), button);
        // The button starts an activity for result from the game's activity. The test builds that
        // activity from the intent's component class, creates it and passes its result back
        // through WeldeNo.onActivityResult, as the game would.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        Intent intent = started.intent;
        Activity screen;
        try {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).create().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        WeldeNo.onActivityResult(activity, shadowOf(screen).getResultIntent(), started.requestCode,
                shadowOf(screen).getResultCode());
        awaitGame();
    }

    /** The game got userName, userId and token. */
    private String[] awaitGame() {
        waitFor(() -> game != null);
        // Fails unless all three values are non-empty.
        for (String value : game) assertFalse(TextUtils.isEmpty(value));
        return game;
    }

    private <T extends Dialog> T shown(Class<T> type) {
        // Idling the main looper first runs any pending work that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches newest first so the latest matching dialog wins, skips dialogs no longer
        // showing, and throws AssertionError when none matches.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private void click(Dialog dialog, String name) {
        // performClick returns false when no click listener is set, which fails the test, and the
        // idle then runs what the click posted.
        assertTrue(view(dialog, name).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
