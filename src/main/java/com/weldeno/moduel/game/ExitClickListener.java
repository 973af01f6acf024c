/*
 * Cancel-button handler for the enter-game error dialog: closes the dialog, tears down
 * LifeCycleManager, tells the caller through exit(), then ends the process.
 */
package com.weldeno.moduel.game;

import android.app.AlertDialog;
import android.view.View;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.internal.LifeCycleManager;

final class ExitClickListener implements View.OnClickListener {

    final AlertDialog dialog;
    final EnterGameCallBack callback;

    ExitClickListener(AlertDialog dialog, EnterGameCallBack callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        LifeCycleManager.getInstance().onDestroy();
        if (callback != null) {
            // exit() runs before exitProcess, so the caller is notified while the process is still
            // alive.
            callback.exit();
        }
        LifeCycleManager.exitProcess();
    }
}
