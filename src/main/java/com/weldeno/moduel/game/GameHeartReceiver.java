/*
 * Receives the heartbeat alarm broadcast for GameHeartManager. On each HEART_ACTION it schedules
 * the next alarm. Then, if the network is available, it sends a heartbeat and refreshes the token
 * when the last refresh is too old.
 */
package com.weldeno.moduel.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weldeno.internal.SessionManager;
import com.weldeno.util.Logger;
import com.weldeno.util.NetworkUtils;

class GameHeartReceiver extends BroadcastReceiver {

    final GameHeartManager owner;

    GameHeartReceiver(GameHeartManager owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Logger.debug("GameHeart", "onReceive", action);
        if (action.equals(GameHeartManager.HEART_ACTION)) {
            // Rescheduling before the network check keeps the alarm chain alive even when this
            // tick is skipped for lack of network.
            owner.scheduleAlarm(context);
            checkNetworkAndRefresh(context);
        }
    }

    private void checkNetworkAndRefresh(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.debug("GameHeart", "no network");
            return;
        }
        owner.sendHeartbeat(false);
        checkTokenRefresh();
    }

    private void checkTokenRefresh() {
        // Time of the last successful token refresh, written by both token refresh paths.
        long refreshTime = SessionManager.getInstance().getLongProperty("token_refresh_time");
        long now = System.currentTimeMillis();
        // Refresh when the clock went back or the last refresh is older than 29 minutes
        boolean needRefresh = (now < refreshTime) || (now - refreshTime > GameHeartManager.TOKEN_REFRESH_INTERVAL);
        if (needRefresh) {
            Logger.debug("GameHeart", "tokenRefresh");
            // Null callback: the outcome is stored only by TokenRefreshCallback, and
            // TokenRefreshManager's 10-second throttle may still skip the request.
            TokenRefreshManager.refresh(null);
        }
    }
}
