/*
 * Forwards the role-level result to the public UpdateRoleCallBack: success() on success,
 * failed(message) on error, with the error code dropped.
 */
package com.weldeno.moduel.game;

import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.internal.SessionManager;
import com.weldeno.net.ResultCallback;

final class UpdateRoleListener implements ResultCallback<String> {
    
    final UpdateRoleCallBack callback;

    UpdateRoleListener(UpdateRoleCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String object) {
        SessionManager.getInstance().getProfile();
        if (callback != null) {
            callback.success();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        if (callback != null) {
            callback.failed(message);
        }
    }
}
