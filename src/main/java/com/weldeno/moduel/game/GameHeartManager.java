/*
 * Singleton that drives a periodic game heartbeat. start registers a non-exported receiver for
 * HEART_ACTION, schedules a one-shot RTC_WAKEUP alarm five minutes ahead and sends a heartbeat at
 * once. Each alarm broadcast reaches GameHeartReceiver, which schedules the next alarm and sends
 * another heartbeat. The instance registers with LifeCycleManager, so reset unregisters the
 * receiver and drops the singleton.
 */
package com.weldeno.moduel.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.weldeno.context.AppContext;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.Resettable;
import com.weldeno.util.Logger;

public class GameHeartManager implements Resettable {

    /**
     * 300 * 1000 ms = 5 minutes between alarms.
     */
    private static final long HEART_INTERVAL = 300 * 1000L;
    /**
     * 29 * 60 * 1000 = 1,740,000 ms; GameHeartReceiver compares the age of the last token refresh
     * against this.
     */
    static final long TOKEN_REFRESH_INTERVAL = 29 * 60 * 1000L;
    private static final String TAG = "GameHeart";
    private static final int REQUEST_CODE = 22;
    private static final int REQUEST_CODE_RESERVED = 23;
    static final String HEART_ACTION = "ch_game_heart";

    private GameHeartReceiver receiver;

    private static GameHeartManager instance;

    private GameHeartManager() {
        LifeCycleManager.getInstance().addDisposable(this);
    }

    public static GameHeartManager getInstance() {
        // Built lazily on first call; the null check is repeated inside the lock so two racing
        // callers create one instance.
        if (instance == null) {
            synchronized (GameHeartManager.class) {
                if (instance == null) {
                    instance = new GameHeartManager();
                }
            }
        }
        return instance;
    }

    public void start(Context context) {
        // Unregistering first means a second start leaves one registered receiver, not two.
        stop(context);
        receiver = new GameHeartReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HEART_ACTION);
        // Android 14 refuses a receiver registered without saying whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
        scheduleAlarm(context);
        sendHeartbeat(true);
    }

    public void stop(Context context) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.error(e, TAG, "unregisterReceiver");
            }
            receiver = null;
        }
    }

    void sendHeartbeat(boolean delayed) {
        Logger.debug(TAG, "gameHeart");
        GameRequest.sendGameHeart();
    }

    final void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(HEART_ACTION);
        // FLAG_CANCEL_CURRENT with a fixed request code replaces any pending alarm, so one
        // heartbeat alarm is pending at a time; FLAG_IMMUTABLE is required for PendingIntents on
        // Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // set() fires once, so the chain continues only because the receiver reschedules on each
        // tick.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + HEART_INTERVAL, pendingIntent);
    }

    @Override
    public void reset() {
        stop(AppContext.getContext());
        // Clearing instance makes the next getInstance build a fresh manager that registers with
        // LifeCycleManager again.
        instance = null;
    }
}
