/*
 * Click listener for the change-email dialog's close view. It only dismisses that dialog.
 */
package com.weldeno.moduel.account;

import android.view.View;

import com.weldeno.utils.SafeClickListener;

class CloseListener extends SafeClickListener {
    final ChangeEmailDialog dialog;

    CloseListener(ChangeEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSafeClick(View v) {
        dialog.dismiss();
    }
}
