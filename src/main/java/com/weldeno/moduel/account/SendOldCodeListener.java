/*
 * Click listener on the old-address send button. It calls sendOldAuthCode, which needs no input
 * from the fields.
 */
package com.weldeno.moduel.account;

import android.view.View;

import com.weldeno.utils.SafeClickListener;

class SendOldCodeListener extends SafeClickListener {
    final ChangeEmailDialog dialog;

    SendOldCodeListener(ChangeEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSafeClick(View v) {
        dialog.sendOldAuthCode();
    }
}
