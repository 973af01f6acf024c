/*
 * Posted by SendNewCodeCallback after it focuses the new-code field. It opens the soft keyboard
 * for that field once the queued focus change has been handled.
 */
package com.weldeno.moduel.account;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class NewCodeFocusRunnable implements Runnable {
    final SendNewCodeCallback owner;

    NewCodeFocusRunnable(SendNewCodeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) owner.dialog.activity.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Reaches the field through the callback's dialog reference, so it needs the dialog's
        // views to be set up.
        imm.showSoftInput(owner.dialog.newCodeField, InputMethodManager.SHOW_FORCED);
    }
}
