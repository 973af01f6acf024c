package com.weldeno.moduel.session;

import android.app.Activity;
import android.view.View;

import com.weldeno.ui.widget.ConfirmDialog;

/**
 * Asks whether to leave the game. OK closes the dialog and runs the given action; cancel only
 * closes it.
 */
public class LogoutDialog extends ConfirmDialog {
    private final Runnable onConfirm;

    public LogoutDialog(Activity activity, Runnable onConfirm) {
        super(activity);
        this.onConfirm = onConfirm;
        setDismissOnBack(true);
    }

    @Override
    protected void onShown() {
        super.onShown();
        setMessage(getText("ch_logout_tip"));
        setNegativeButton(getText("ch_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setPositiveButton(getText("ch_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirm.run();
            }
        });
    }
}
