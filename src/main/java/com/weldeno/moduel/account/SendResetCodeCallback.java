/*
 * Handles the reply to a reset-code request. On success it disables the send link, starts its
 * countdown and focuses the code field. On error it shows the message and leaves the link usable.
 */
package com.weldeno.moduel.account;

import org.json.JSONObject;

import com.weldeno.net.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;

class SendResetCodeCallback implements ResultCallback<JSONObject> {
    final ForgetPasswordDialog dialog;

    SendResetCodeCallback(ForgetPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(JSONObject data) {
        LoadingDialog2.dismiss();
        ToastUtil.show(dialog.activity, "ch_success");
        dialog.sendCodeView.setEnabled(false);
        // Starting at 59, with the first tick one second later, the link shows 59 down to 1 and is
        // enabled again after about 59 seconds.
        dialog.countdown = 59;
        dialog.sendCodeView.setText(dialog.countdown + "");
        dialog.sendCodeView.postDelayed(dialog.countdownTask, 1000);
        // Focus is requested before the keyboard runnable is posted, so the keyboard opens for the
        // field that has just been focused.
        dialog.authCodeField.requestFocus();
        dialog.authCodeField.post(new ResetCodeFocusRunnable(this));
    }

    @Override
    public void onError(int code, String message) {
        LoadingDialog2.dismiss();
        ToastUtil.showError(dialog.activity, message);
    }
}
