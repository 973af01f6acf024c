/*
 * Handles the asynchronous refreshToken response. A non-empty token is saved to SessionManager
 * together with the current time as token_refresh_time, then the wrapped callback gets
 * onSuccess(null). A missing body or an empty token becomes an error. Errors are logged and
 * forwarded unchanged.
 */
package com.weldeno.moduel.game;

import android.text.TextUtils;

import com.ixdevel.res.RR;
import com.weldeno.internal.SessionManager;
import com.weldeno.net.ResultCallback;
import com.weldeno.util.Logger;

import org.json.JSONObject;

final class TokenRefreshCallback implements ResultCallback<JSONObject> {
    final ResultCallback callback;

    TokenRefreshCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject object) {
        Logger.info("GameRequestApi", "TokenRefresh success");
        if (object != null) {
            String token = object.optString("token");
            if (!TextUtils.isEmpty(token)) {
                // This is the key GameHeartReceiver compares against the 29-minute interval.
                SessionManager.getInstance().putProperty("token_refresh_time", System.currentTimeMillis());
                SessionManager.getInstance().putProperty("token", token);
                if (callback != null) {
                    callback.onSuccess(null);
                }
                return;
            }
        }
        if (callback != null) {
            callback.onError(0, RR.getErrorMessage() + "(120)");
        }
    }

    @Override
    public void onError(int errCode, String msg) {
        Logger.info("GameRequestApi", "TokenRefresh fail：" + msg);
        if (callback != null) {
            callback.onError(errCode, msg);
        }
    }
}
