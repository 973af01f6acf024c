/*
 * Click listener on the change-email dialog's modify button. It runs submitChange, which checks
 * the three fields before posting anything.
 */
package com.weldeno.moduel.account;

import android.view.View;

import com.weldeno.utils.SafeClickListener;

class ModifyListener extends SafeClickListener {
    final ChangeEmailDialog dialog;

    ModifyListener(ChangeEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSafeClick(View v) {
        dialog.submitChange();
    }
}
