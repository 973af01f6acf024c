/*
 * Click listener for the password-reset dialog's close view. A click dismisses that dialog without
 * sending any request.
 */
package com.weldeno.moduel.account;

import android.view.View;

import com.weldeno.utils.SafeClickListener;

class ForgetPasswordCloseListener extends SafeClickListener {
    final ForgetPasswordDialog dialog;

    ForgetPasswordCloseListener(ForgetPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSafeClick(View v) {
        dialog.dismiss();
    }
}
