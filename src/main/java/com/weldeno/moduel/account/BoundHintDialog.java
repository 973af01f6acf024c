/*
 * Prompts a user who has no bound account to bind one, until they tick the no-remind box.
 * showIfNeeded decides whether to show it from SessionManager's bound_state and login_type and
 * from a per-user preference. Both buttons close the dialog and record the choice, and the second
 * also opens BindAccountDialog.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.weldeno.dialog.BaseDialog;
import com.weldeno.util.PreferenceUtil;
import com.weldeno.internal.SessionManager;

public class BoundHintDialog extends BaseDialog {
    private static final String KEY_PREFIX = "bound";

    public BoundHintDialog(Activity activity) {
        super(activity);

        setDismissOnBack(false);
    }

    @Override
    public int getLayoutId() {
        return getResId("ch_dialog_alert_bound");
    }

    CheckBox checkBox;
    @Override
    protected void onShown() {
        // saveNoRemind reads this checkbox, so it works only after onShown has run.
        checkBox = findView("ch_chb_1");
        findView("ch_btn_1").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNoRemind();
                dismiss();
            }
        });
        findView("ch_btn_2").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                saveNoRemind();

                new BindAccountDialog(activity).show();
            }
        });
    }

    final void saveNoRemind() {
        if(checkBox.isChecked()) {
            PreferenceUtil.putInt(activity, KEY_PREFIX + SessionManager.getInstance().getUserId(), 1);
        }
    }

    /**
     * Shows only when bound_state is 0, login_type is 2 or 3, and the preference bound plus the
     * user id is still 0. For example, once user 42 has key bound42 set to 1, the dialog is not
     * shown again.
     */
    public static void showIfNeeded(Activity activity) {
        if(SessionManager.getInstance().getIntProperty("bound_state") != 0) {
            return;
        }
        int type = SessionManager.getInstance().getIntProperty("login_type");
        if(type == 2 || type == 3) {
            if (PreferenceUtil.getInt(activity, KEY_PREFIX + SessionManager.getInstance().getUserId(), 0) == 0) {
                new BoundHintDialog(activity).show();
            }
        }
    }
}
