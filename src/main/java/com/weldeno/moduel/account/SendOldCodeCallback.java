/*
 * Handles the reply to a request for a code sent to the currently bound address. On success it
 * disables the send button and starts its countdown; on error it only shows the message.
 */
package com.weldeno.moduel.account;

import org.json.JSONObject;

import com.weldeno.net.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;

class SendOldCodeCallback implements ResultCallback<JSONObject> {
    final ChangeEmailDialog dialog;

    SendOldCodeCallback(ChangeEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(JSONObject data) {
        LoadingDialog2.dismiss();
        ToastUtil.show(dialog.activity, "ch_success");
        dialog.sendOldView.setEnabled(false);
        // Starting at 59, with the first tick after one second, the label counts 59 down to 1
        // before the button is enabled again.
        dialog.oldCountdown = 59;
        dialog.sendOldView.setText(dialog.oldCountdown + "");
        dialog.sendOldView.postDelayed(dialog.oldCountdownTask, 1000);
    }

    @Override
    public void onError(int code, String message) {
        LoadingDialog2.dismiss();
        ToastUtil.showError(dialog.activity, message);
    }
}
