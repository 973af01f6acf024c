/*
 * Handles the reply to a request for a code sent to the new address. On success it disables the
 * send button, starts its countdown and moves the user to the code field. On error it shows the
 * message and leaves the button enabled.
 */
package com.weldeno.moduel.account;

import org.json.JSONObject;

import com.weldeno.net.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;

class SendNewCodeCallback implements ResultCallback<JSONObject> {

    final ChangeEmailDialog dialog;

    SendNewCodeCallback(ChangeEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(JSONObject data) {
        LoadingDialog2.dismiss();
        ToastUtil.show(dialog.activity, "ch_success");
        dialog.sendNewView.setEnabled(false);
        // Starting at 59, with the first tick one second later, the button shows 59, 58 and so on
        // down to 1, and it is enabled again after about 59 seconds.
        dialog.newCountdown = 59;
        dialog.sendNewView.setText(dialog.newCountdown + "");
        dialog.sendNewView.postDelayed(dialog.newCountdownTask, 1000);
        // Focus is requested first, and the keyboard is opened from a posted runnable, so it runs
        // after this focus change.
        dialog.newCodeField.requestFocus();
        dialog.newCodeField.post(new NewCodeFocusRunnable(this));
    }

    @Override
    public void onError(int code, String message) {
        LoadingDialog2.dismiss();
        ToastUtil.showError(dialog.activity, message);
    }
}
