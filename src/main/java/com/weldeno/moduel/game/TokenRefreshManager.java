/*
 * Throttles token refreshes to one attempt per 10-second window, and only while the network is
 * available. refresh starts the async request through GameRequest.refreshToken. refreshIfNeeded
 * runs the blocking refreshTokenSync and returns its outcome.
 */
package com.weldeno.moduel.game;

import com.weldeno.context.AppContext;
import com.weldeno.net.ResultCallback;
import com.weldeno.util.Logger;
import com.weldeno.util.NetworkUtils;

public class TokenRefreshManager {

    private static final String TAG = "TokenRefresh";

    /**
     * Time in ms of the last allowed attempt, shared by both entry points under the class lock.
     */
    private static long lastCheckTime = 0;

    /**
     * false means offline, throttled, or the blocking refresh failed.
     */
    public static boolean refreshIfNeeded() {
        if (shouldRefresh()) {
            return GameRequest.refreshTokenSync();
        }
        return false;
    }

    /**
     * Synchronized, as shouldRefresh is, so concurrent refresh calls see each other's lastCheckTime
     * update.
     */
    public static synchronized void refresh(ResultCallback<String> callback) {
        if (shouldRefresh()) {
            GameRequest.refreshToken(callback);
        } else if (callback != null) {
            // Offline or throttled: the caller gets an error with code 0 and a null message.
            callback.onError(0, null);
        }
    }

    // Allows at most one refresh per 10 seconds; resets when the clock went back
    private static synchronized boolean shouldRefresh() {
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            Logger.info(TAG, "check no network");
            return false;
        }
        Logger.info(TAG, "check");
        long now = System.currentTimeMillis();
        // The clock moved backwards: the attempt is allowed and the window restarts.
        if (now - lastCheckTime < 0) {
            lastCheckTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastCheckTime > 10000) {
            lastCheckTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastCheckTime < 10000) {
            Logger.info(TAG, "refresh token 10s interval");
            return false;
        }
        return true;
    }
}
