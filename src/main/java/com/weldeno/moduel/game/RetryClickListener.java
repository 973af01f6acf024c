/*
 * Retry-button handler for the enter-game error dialog: closes the dialog and calls
 * EnterGameHelper.enterGame again with loading shown, reusing the original activity and callback,
 * so each failure brings the dialog back.
 */
package com.weldeno.moduel.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.weldeno.api.EnterGameCallBack;

final class RetryClickListener implements View.OnClickListener {

    final AlertDialog dialog;
    final Activity activity;
    final EnterGameCallBack callback;

    RetryClickListener(AlertDialog dialog, Activity activity, EnterGameCallBack callback) {
        this.dialog = dialog;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        EnterGameHelper.enterGame(activity, callback, true);
    }
}
