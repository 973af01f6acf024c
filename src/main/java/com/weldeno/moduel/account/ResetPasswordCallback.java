/*
 * Completes a password reset request. Success dismisses the overlay, shows a success toast and
 * closes the reset dialog. Failure shows the server's message and keeps the dialog, with the
 * fields already entered, open.
 */
package com.weldeno.moduel.account;

import org.json.JSONObject;

import com.weldeno.net.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;

class ResetPasswordCallback implements ResultCallback<JSONObject> {
    final ForgetPasswordDialog dialog;

    ResetPasswordCallback(ForgetPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(JSONObject data) {
        LoadingDialog2.dismiss();
        ToastUtil.show(dialog.activity, "ch_success");
        dialog.dismiss();
    }

    @Override
    public void onError(int code, String message) {
        LoadingDialog2.dismiss();
        // On error the dialog stays open, so the user can retry without typing everything again.
        ToastUtil.showError(dialog.activity, message);
    }
}
