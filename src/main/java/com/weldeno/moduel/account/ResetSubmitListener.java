/*
 * Click listener on the reset dialog's submit button. It calls submitReset, which repeats the
 * field checks and adds the 16-character password limit.
 */
package com.weldeno.moduel.account;

import android.view.View;

import com.weldeno.utils.SafeClickListener;

class ResetSubmitListener extends SafeClickListener {
    final ForgetPasswordDialog dialog;

    ResetSubmitListener(ForgetPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSafeClick(View v) {
        dialog.submitReset();
    }
}
