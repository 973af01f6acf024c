/*
 * Posted by SendResetCodeCallback after it focuses the code field. It opens the soft keyboard for
 * that field once the queued focus change has been handled.
 */
package com.weldeno.moduel.account;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ResetCodeFocusRunnable implements Runnable {
    final SendResetCodeCallback owner;

    ResetCodeFocusRunnable(SendResetCodeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) owner.dialog.activity.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Reaches the code field through the callback's dialog reference, so the dialog's views
        // must already be set up.
        imm.showSoftInput(owner.dialog.authCodeField, InputMethodManager.SHOW_FORCED);
    }
}
