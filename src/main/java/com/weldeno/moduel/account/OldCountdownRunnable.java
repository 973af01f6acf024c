/*
 * Drives the old-address send button's countdown. Each run lowers oldCountdown, shows the number
 * and posts itself again after one second. At zero it restores the send label and enables the
 * button.
 */
package com.weldeno.moduel.account;

class OldCountdownRunnable implements Runnable {
    final ChangeEmailDialog dialog;

    OldCountdownRunnable(ChangeEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // A dismissed dialog stops the chain, because nothing is posted again when it is not
        // showing.
        if (dialog.isShowing()) {
            --dialog.oldCountdown;
            if (dialog.oldCountdown >= 1) {
                dialog.sendOldView.setText(dialog.oldCountdown + "");
                dialog.sendOldView.postDelayed(dialog.oldCountdownTask, 1000);
            } else {
                dialog.sendOldView.setText(dialog.getText("ch_bound_dialog_send"));
                dialog.sendOldView.setEnabled(true);
            }
        }
    }
}
