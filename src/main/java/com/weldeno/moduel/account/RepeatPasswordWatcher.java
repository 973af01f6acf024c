/*
 * Text watcher on the reset dialog's repeat-password field. Any edit makes the dialog check all
 * four fields again and enable or disable the submit button.
 */
package com.weldeno.moduel.account;

import android.text.Editable;
import android.text.TextWatcher;

class RepeatPasswordWatcher implements TextWatcher {
    final ForgetPasswordDialog dialog;

    RepeatPasswordWatcher(ForgetPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // Called after the change has been committed, so the check sees the current repeated
        // password.
        dialog.updateSubmitState();
    }
}
