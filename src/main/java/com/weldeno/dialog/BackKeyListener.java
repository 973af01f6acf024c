/*
 * Back-key handler that BaseDialog installs in onCreate. When the dialog's dismissOnBack flag is
 * set, it consumes the first Back key-down, ignoring repeats, and closes the dialog through
 * closeDialog. Otherwise it returns false so default key handling continues.
 */
package com.weldeno.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final BaseDialog dialog;

    BackKeyListener(final BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && this.dialog.dismissOnBack) {
            this.dialog.closeDialog();
            return true;
        }
        return false;
    }
}
