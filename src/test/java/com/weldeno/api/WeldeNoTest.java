/*
 * Runs the core jobs through WeldeNo, each test on a game activity from GameSession.newGame, which
 * has a new device id and the SDK context reset. Most tests first run init or a guest login
 * through GameSession. Results are read from the StandIns passport lists, the SessionManager
 * profile, Robolectric shadows of logs, alarms and dialogs, and the last event recorded by
 * Attribution. Counts are taken before acting, so entries left by earlier tests cannot satisfy a
 * check.
 */
package com.weldeno.api;

import static com.weldeno.api.GameSession.idle;
import static com.weldeno.api.GameSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.weldeno.internal.DeviceIdHelper;
import com.weldeno.internal.SessionManager;
import com.weldeno.moduel.session.LogoutDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.Collections;
import java.util.List;

import attribution.Attribution;
import standin.StandIns;

/**
 * The core jobs, called through WeldeNo as a game calls them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WeldeNoTest {

    /**
     * A fresh activity for each test, built in setUp.
     */
    private Activity game;

    @Before
    public void setUp() {
        game = GameSession.newGame();
    }

    @Test
    public void initReportsTheDeviceAndTheInitEvent() {
        // Counting earlier init events lets the check require exactly one new event.
        int inits = Collections.frequency(StandIns.passport.events, "init");
        GameSession.init(game);
        String deviceId = WeldeNo.getDeviceId(game);
        assertFalse(TextUtils.isEmpty(deviceId));
        // Device activation may reach the server after the init callback, so this waits for it.
        waitFor(() -> StandIns.passport.activatedDevices.contains(deviceId));
        assertEquals(inits + 1, Collections.frequency(StandIns.passport.events, "init"));
    }

    @Test
    public void deviceNumberHandedOutStays() throws InterruptedException {
        DeviceIdHelper.ensureDeviceNo(game);
        String handedOut = DeviceIdHelper.getOrCreateDeviceNo(game);
        Thread.sleep(500); // the advertising id lookup runs on the SDK's executor
        // The number read after the background lookup must still be the one handed out first.
        assertEquals(handedOut, DeviceIdHelper.getDeviceNo(game));
    }

    @Test
    public void initWithoutAnAppKeyIsAConfigurationError() {
        // Removing CH_AppKey from the app's meta-data makes init throw at once, with the key's
        // name in the message.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.remove("CH_AppKey");
        WeldeNoException error = assertThrows(WeldeNoException.class, () -> WeldeNo.init(game, WeldeNo.PORTRAIT, () -> { }));
        assertTrue(error.getMessage(), error.getMessage().contains("CH_AppKey"));
    }

    @Test
    public void enterGameSendsTheRoleAndStartsTheHeartbeat() {
        GameSession.login(game);
        final boolean[] entered = new boolean[1];
        WeldeNo.enterGame(game, "s7", "Server 7", "r42", "Hero", 10, new EnterGameCallBack() {
            @Override
            public void success() {
                entered[0] = true;
            }

            @Override
            public void exit() {
            }
        });
        // success is only called after the server answers.
        waitFor(() -> entered[0]);
        // The server answers with the server and role ids it was sent.
        assertEquals("s7", SessionManager.getInstance().getProfile().serverId);
        assertEquals("r42", SessionManager.getInstance().getProfile().roleId);
        AlarmManager alarms = (AlarmManager) game.getSystemService(Activity.ALARM_SERVICE);
        // A scheduled alarm is the sign that the heartbeat has started.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // Only the most recent Attribution event is checked, so first_role must be the last event
        // tracked.
        assertTrue(hasEvent("first_role"));
    }

    @Test
    public void updateLevelReachesTheServerAndTheTracker() {
        GameSession.login(game);
        // "ok" means the success callback ran, while any other value is the failure message.
        assertEquals("ok", GameSession.updateLevel("Hero", 11));
        assertTrue(hasEvent("role_level"));
    }

    @Test
    public void switchAccountEndsTheSession() {
        GameSession.login(game);
        final boolean[] finished = new boolean[1];
        WeldeNo.switchAccount(game, () -> finished[0] = true);
        waitFor(() -> finished[0]);
        // Once the callback has run, the session holds no user id.
        assertTrue(TextUtils.isEmpty(SessionManager.getInstance().getUserId()));
    }

    @Test
    public void exitAsksThenCallsBack() {
        GameSession.init(game);
        final boolean[] exited = new boolean[1];
        WeldeNo.handleBackAction(game, () -> exited[0] = true);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The back action shows LogoutDialog after the looper idles.
        assertTrue(dialog instanceof LogoutDialog);
        // The confirmed exit ends the process: stop it there.
        SecurityManager before = System.getSecurityManager();
        // This manager allows everything except exit, which throws, so the confirmed exit stops
        // inside performClick and the old manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            dialog.findViewById(game.getResources().getIdentifier("ch_btn_ok", "id", game.getPackageName()))
                    .performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        // The callback must run before the process exit is attempted.
        assertTrue(exited[0]);
    }

    @Test
    public void crashIsReported() throws InterruptedException {
        int reports = StandIns.passport.crashReports.size();
        // The uncaught exception's message includes the earlier count, so it can be told apart
        // from reports left by other tests.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash-" + reports);
        });
        crashing.start();
        // The join waits up to 12 s, but the check runs even if the thread or the report is still
        // late.
        crashing.join(12000);
        List<String> all = StandIns.passport.crashReports;
        assertTrue(all.size() > reports && all.get(all.size() - 1).contains("crash-" + reports));
    }

    @Test
    public void eventsReachTheAnalyticsServices() {
        GameSession.init(game);
        // Clearing the log means only events from this test are matched.
        ShadowLog.clear();
        WeldeNo.logEvent("open_shop", new Bundle());
        WeldeNo.onTutorialStart();
        WeldeNo.onTutorialEnd();
        // The tutorial calls are logged as tutorial_begin and tutorial_complete.
        assertTrue(logged("FirebaseAnalytics", "event open_shop"));
        assertTrue(logged("FirebaseAnalytics", "event tutorial_begin"));
        assertTrue(logged("FirebaseAnalytics", "event tutorial_complete"));
        assertTrue(logged("AppEventsLogger", "event"));
        assertTrue(hasEvent("tutorial_end"));
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A prefix match at any log level under the tag is enough.
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasEvent(String name) {
        List<Attribution.Event> events = Attribution.events();
        // Only the last event is compared, and an empty list gives false.
        return !events.isEmpty() && name.equals(events.get(events.size() - 1).name);
    }
}
