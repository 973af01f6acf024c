/*
 * Click listener on the new-address send button. It calls sendNewAuthCode, which refuses a blank
 * address.
 */
package com.weldeno.moduel.account;

import android.view.View;

import com.weldeno.utils.SafeClickListener;

class SendNewCodeListener extends SafeClickListener {
    final ChangeEmailDialog dialog;

    SendNewCodeListener(ChangeEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSafeClick(View v) {
        dialog.sendNewAuthCode();
    }
}
