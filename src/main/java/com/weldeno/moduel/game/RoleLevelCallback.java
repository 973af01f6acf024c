/*
 * Adapts the role-level response to the caller's callback: success discards the JSON body and
 * forwards null, while errors pass the code and message through unchanged.
 */
package com.weldeno.moduel.game;

import com.weldeno.net.ResultCallback;
import com.weldeno.util.Logger;

import org.json.JSONObject;

final class RoleLevelCallback implements ResultCallback<JSONObject> {

    final ResultCallback callback;

    RoleLevelCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject object) {
        Logger.debug("LevelUp请求成功");
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    public void onError(int errCode, String msg) {
        if (callback != null) {
            callback.onError(errCode, msg);
        }
    }
}
