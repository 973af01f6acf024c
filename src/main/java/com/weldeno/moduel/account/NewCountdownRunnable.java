/*
 * Drives the new-address send button's countdown. Each run lowers newCountdown, shows the number
 * and posts itself again one second later. At zero it restores the send label and enables the
 * button again.
 */
package com.weldeno.moduel.account;

class NewCountdownRunnable implements Runnable {
    final ChangeEmailDialog dialog;

    NewCountdownRunnable(ChangeEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // If the dialog has been dismissed, the tick does nothing and does not post itself again,
        // which ends the chain.
        if (dialog.isShowing()) {
            --dialog.newCountdown;
            if (dialog.newCountdown >= 1) {
                dialog.sendNewView.setText(dialog.newCountdown + "");
                dialog.sendNewView.postDelayed(dialog.newCountdownTask, 1000);
            } else {
                dialog.sendNewView.setText(dialog.getText("ch_bound_dialog_send"));
                dialog.sendNewView.setEnabled(true);
            }
        }
    }
}
