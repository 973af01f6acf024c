/*
 * Handles the change-email response. On success it stores the returned bound email and user name
 * in the session and closes the dialog. On error it shows the server's message and leaves the
 * dialog open for another try.
 */
package com.weldeno.moduel.account;

import org.json.JSONObject;

import com.weldeno.internal.SessionManager;
import com.weldeno.net.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;

class ModifyCallback implements ResultCallback<JSONObject> {
    final ChangeEmailDialog dialog;

    ModifyCallback(ChangeEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(JSONObject data) {
        LoadingDialog2.dismiss();
        ToastUtil.show(dialog.activity, "ch_success");
        // optString returns an empty string for a missing key, so a reply without these keys
        // stores empty values, which hide the bound-email label the next time. A null body leaves
        // the session unchanged.
        if (data != null) {
            SessionManager.getInstance().putProperty("bound_email", data.optString("bind_email"));
            SessionManager.getInstance().putProperty("bound_user_name", data.optString("bind_username"));
        }
        dialog.dismiss();
    }

    @Override
    public void onError(int code, String message) {
        LoadingDialog2.dismiss();
        ToastUtil.showError(dialog.activity, message);
    }
}
