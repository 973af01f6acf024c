package com.weldeno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.weldeno.api.GameSession;
import com.weldeno.api.WeldeNo;
import com.weldeno.moduel.floatball.widget.FloatBallWidget;
import com.weldeno.moduel.info.AccountInfoDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test support: a game activity that has run init and a guest login against the stand-in server
 * (GameSession: a new device, so its own guest and Google accounts), and the SDK's screens.
 */
public final class GuestSession {

    public static Activity login() {
        Activity activity = GameSession.newGame();
        GameSession.login(activity);
        return activity;
    }

    /** The newest dialog of this class that is showing, or null. */
    public static <T extends Dialog> T shown(Class<T> type) {
        idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    public static <T extends Dialog> T waitForDialog(Class<T> type) {
        waitFor(() -> shown(type) != null);
        return shown(type);
    }

    public static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(name, "id", dialog.getContext().getPackageName()));
    }

    public static void type(Dialog dialog, String name, String text) {
        ((EditText) view(dialog, name)).setText(text);
    }

    public static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        idle();
    }

    /** Runs a started activity for result (e.g. a sign-in screen) and hands its result back as the game does. */
    public static void returnResult(Activity game) throws ClassNotFoundException {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Intent request = started.intent;
        Activity screen = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName())
                .asSubclass(Activity.class), request).setup().get();
        WeldeNo.onActivityResult(game, shadowOf(screen).getResultIntent(), started.requestCode,
                shadowOf(screen).getResultCode());
        idle();
    }

    /** The float ball in the game's window, or null. */
    public static View ball(Activity game) {
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        for (View v : windows.getViews()) {
            if (v instanceof FloatBallWidget) {
                return v;
            }
        }
        return null;
    }

    /** Taps the float ball and returns the account centre it opens. */
    public static AccountInfoDialog openAccountCentre(Activity game) {
        ball(game).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return waitForDialog(AccountInfoDialog.class);
    }

    public static void waitFor(Callable<Boolean> done) {
        GameSession.waitFor(done);
    }

    public static void idle() {
        GameSession.idle();
    }
}
