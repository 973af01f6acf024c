/*
 * Builds and posts the passport requests: role level, game heartbeat, enter game, and token
 * refresh in async and blocking forms. Each async call wraps the caller's callback in a response
 * handler, RoleLevelCallback, EnterGameCallback or TokenRefreshCallback. The handler parses the
 * JSON and updates SessionManager where needed before forwarding. The heartbeat is posted with no
 * callback.
 */
package com.weldeno.moduel.game;

import android.text.TextUtils;

import com.weldeno.context.AppContext;
import com.weldeno.internal.SessionManager;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.init.UserStore;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.net.SyncResult;

import org.json.JSONObject;

public class GameRequest {

    private static final String TAG = "GameRequestApi";

    public static void requestRoleLevel(ResultCallback<String> callback) {
        RequestParams params = new RequestParams();
        params.setPassportPath("game/roleLevel");
        params.putTokenInfo();
        params.putRoleInfo();
        // RoleLevelCallback forwards null on success, so the String-typed callback receives no
        // body.
        HttpClient.postJson(params, new RoleLevelCallback(callback));
    }

    public static void sendGameHeart() {
        RequestParams params = new RequestParams();
        params.setPassportPath("stat/gameHeart");
        params.putTokenInfo();
        params.putRoleInfo();
        // Null callback: heartbeat responses and failures are not handled.
        HttpClient.postJson(params, null);
    }

    public static void requestEnterGame(ResultCallback<String> callback) {
        RequestParams params = new RequestParams();
        params.setPassportPath("game/enterGame");
        params.putTokenInfo();
        params.putRoleInfo();
        // On success the callback receives the isFirstRole string extracted by EnterGameCallback.
        HttpClient.postJson(params, new EnterGameCallback(callback));
    }

    private static RequestParams buildRefreshTokenRequest() {
        String uid = SessionManager.getInstance().getUserId();
        RequestParams params = new RequestParams();
        params.setPassportPath("sdk/refreshToken");
        // Sends the user id, the user name and the password stored in UserStore for that id; pw is
        // null when no stored user matches.
        params.putParam("ui", uid);
        params.putParam("un", SessionManager.getInstance().getUserName());
        SourceEntry user = UserStore.getUser(AppContext.getContext(), uid);
        String password = user != null ? user.password : null;
        params.putParam("pw", password);
        return params;
    }

    public static void refreshToken(ResultCallback<String> callback) {
        RequestParams params = buildRefreshTokenRequest();
        HttpClient.postJson(params, new TokenRefreshCallback(callback));
    }

    /**
     * Same request, but waited for in the calling thread. It returns true only when the response
     * carries a non-empty token, which it stores with the refresh time just as
     * TokenRefreshCallback does.
     */
    public static boolean refreshTokenSync() {
        RequestParams params = buildRefreshTokenRequest();
        SyncResult<JSONObject> result = HttpClient.postSync(params);
        if (result.isSuccess()) {
            JSONObject data = result.data;
            if (data != null) {
                String token = data.optString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    // GameHeartReceiver reads this key to decide when the next refresh is due.
                    SessionManager.getInstance().putProperty("token_refresh_time", System.currentTimeMillis());
                    SessionManager.getInstance().putProperty("token", token);
                    return true;
                }
            }
        }
        return false;
    }
}
