package com.weldeno.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.weldeno.context.AppContext;
import com.weldeno.moduel.login.LoginDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

/**
 * Test support for the core jobs: a game activity on a new device, init and a guest login run
 * through WeldeNo against the stand-in server, and bounded waits that idle the main looper.
 */
public final class GameSession {

    public static Activity newGame() {
        StandIns.start();
        // Robolectric gives each test a new Application, as a new process would have; the SDK
        // keeps the first context it is given, so hand it this one.
        try {
            Field context = AppContext.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppContext.setContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString().replace("-", ""));
        return activity;
    }

    public static void init(Activity activity) {
        final boolean[] done = new boolean[1];
        WeldeNo.init(activity, WeldeNo.PORTRAIT, () -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Inits, then signs in as a guest; returns the user id the game is given. */
    public static String login(Activity activity) {
        init(activity);
        final AtomicReference<String> userId = new AtomicReference<>();
        LoginCallBack callBack = new LoginCallBack() {
            @Override
            public void success(String userName, String id, String token) {
                userId.set(id);
            }

            @Override
            public void failed(String msg) {
            }

            @Override
            public void exit() {
            }
        };
        // A login within 3 s of the last accepted one is dropped: ask again until the dialog shows.
        waitFor(() -> {
            WeldeNo.login(activity, callBack, false);
            idle();
            return ShadowDialog.getLatestDialog() instanceof LoginDialog || sleep(200);
        });
        ShadowDialog.getLatestDialog().findViewById(activity.getResources()
                .getIdentifier("ch_btn_guest", "id", activity.getPackageName())).performClick();
        waitFor(() -> userId.get() != null);
        return userId.get();
    }

    /** Sends the role's level through WeldeNo; returns "ok", or the failure's message. */
    public static String updateLevel(String roleName, int level) {
        final String[] result = new String[1];
        WeldeNo.updateLevel(roleName, level, new UpdateRoleCallBack() {
            @Override
            public void success() {
                result[0] = "ok";
            }

            @Override
            public void failed(String msg) {
                result[0] = msg;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    public static void waitFor(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 8000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static boolean sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
