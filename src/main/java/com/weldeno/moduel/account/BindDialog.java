/*
 * Hosts the list of bind options: the constructor keeps the items and the dialog that opened it,
 * onShown wires the close view and fills the ListView through a BindListAdapter, and dismissAll
 * lets the adapter close this dialog together with that parent.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.weldeno.dialog.BaseDialog;
import com.weldeno.utils.SafeClickListener;
import com.weldeno.internal.LoginChannelState;

import java.util.List;

public class BindDialog extends BaseDialog {

    private View closeView;
    ListView listView;
    Runnable pendingAction;

    /**
     * dialog is the parent that dismissAll later closes, so it must not be null.
     */
    public BindDialog(Activity activity, Dialog dialog, List<BindItem> items) {
        super(activity);
        setDismissOnBack(true);
        this.items = items;
        this.parentDialog = dialog;
        pendingAction = LoginChannelState.getInstance().getPendingAction();
    }

    @Override
    public int getLayoutId() {
        return getResId("ch_dialog_bound_mgr");
    }

    @Override
    protected void onShown() {
        closeView = findView("ch_view_close");
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        listView = findView("ch_list");
        // The adapter gets this dialog so that a row tap can call dismissAll.
        BindListAdapter adapter = new BindListAdapter(activity, this, items);
        listView.setAdapter(adapter);
    }

    Dialog parentDialog;
    List<BindItem> items;
    public void dismissAll() {
        dismiss();
        parentDialog.dismiss();
    }
}
