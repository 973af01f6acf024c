/*
 * Click listener on the reset dialog's send-code link. It reads the trimmed email and requests a
 * code only when the email is not blank.
 */
package com.weldeno.moduel.account;

import android.text.TextUtils;
import android.view.View;

import com.weldeno.ui.widget.ToastUtil;
import com.weldeno.utils.SafeClickListener;

class SendResetCodeListener extends SafeClickListener {
    final ForgetPasswordDialog dialog;

    SendResetCodeListener(ForgetPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSafeClick(View v) {
        String email = dialog.emailField.getText().toString().trim();
        // A blank or whitespace-only email shows a toast, and no request or overlay follows.
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(dialog.activity, "ch_input_not_null");
        } else {
            dialog.sendAuthCode(email);
        }
    }
}
