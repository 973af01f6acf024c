/*
 * Drives the reset dialog's send-code countdown. Each run lowers countdown, shows it and posts
 * itself again after one second. At zero it restores the send label and enables the link again.
 */
package com.weldeno.moduel.account;

class ResetCountdownRunnable implements Runnable {
    final ForgetPasswordDialog dialog;

    ResetCountdownRunnable(ForgetPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Once the dialog is no longer showing, nothing is changed or posted again, so the
        // countdown stops there.
        if (dialog.isShowing()) {
            --dialog.countdown;
            if (dialog.countdown >= 1) {
                dialog.sendCodeView.setText(dialog.countdown + "");
                dialog.sendCodeView.postDelayed(dialog.countdownTask, 1000);
            } else {
                dialog.sendCodeView.setText(dialog.getText("ch_bound_dialog_send"));
                dialog.sendCodeView.setEnabled(true);
            }
        }
    }
}
