/*
 * Parses the enter-game response for GameRequest.requestEnterGame. When isFirstRole is "1" it
 * reports a first role to AnalyticsTracker. It stores the server, role and session ids into the
 * SessionManager profile, then passes isFirstRole on to the wrapped callback. A null response, or
 * one lacking server_id or role_id, becomes an error instead.
 */
package com.weldeno.moduel.game;

import android.content.Context;
import android.text.TextUtils;

import com.ixdevel.res.RR;
import com.weldeno.context.AppContext;
import com.weldeno.internal.AnalyticsTracker;
import com.weldeno.internal.SessionManager;
import com.weldeno.net.ResultCallback;

import org.json.JSONObject;

final class EnterGameCallback implements ResultCallback<JSONObject> {

    /**
     * Raw-typed downstream callback; when null, results and errors are dropped.
     */
    final ResultCallback callback;

    EnterGameCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject object) {
        if (object != null) {
            String isFirstRole = object.optString("isFirstRole");
            String serverId = object.optString("server_id");
            String roleId = object.optString("role_id");
            String sessionId = object.optString("session_id");
            // optString yields "" for a missing key, so only an explicit "1" triggers the report.
            if ("1".equals(isFirstRole)) {
                Context context = AppContext.getContext();
                if (context != null) {
                    AnalyticsTracker.reportFirstRole(context);
                }
            }
            if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(roleId)) {
                // A missing session id falls back to whole seconds, e.g. 12345678 ms becomes
                // "12345".
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = String.valueOf(System.currentTimeMillis() / 1000L);
                }
                // Reusing the existing profile keeps its other fields; only these three are
                // overwritten.
                RoleInfo roleInfo = SessionManager.getInstance().getProfile();
                if (roleInfo == null) {
                    roleInfo = new RoleInfo();
                }
                roleInfo.serverId = serverId;
                roleInfo.roleId = roleId;
                roleInfo.sessionId = sessionId;
                SessionManager.getInstance().setProfile(roleInfo);
                if (callback != null) {
                    callback.onSuccess(isFirstRole);
                }
                // Returning here skips the generic error below.
                return;
            }
        }
        if (callback != null) {
            callback.onError(0, RR.getErrorMessage() + "(120)");
        }
    }

    @Override
    public void onError(int errCode, String msg) {
        if (callback != null) {
            // The incoming errCode is replaced by 0; only msg is passed on.
            callback.onError(0, msg);
        }
    }
}
