/*
 * Two-button confirmation dialog on the ch_dialog_confirm layout. onShown binds the message and
 * both button views, so a subclass overriding it must call super first, because the setters use
 * those views and they are null before then.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.dialog.BaseDialog;

/**
 * A message with a cancel and an OK button. The setters are called after show().
 */
public class ConfirmDialog extends BaseDialog {
    private TextView messageView;
    private TextView negativeButton;
    private TextView positiveButton;

    public ConfirmDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return getResId("ch_dialog_confirm");
    }

    @Override
    protected void onShown() {
        messageView = findView("ch_text_message");
        negativeButton = findView("ch_btn_cancel");
        positiveButton = findView("ch_btn_ok");
    }

    /**
     * Meant for onShown or later; a subclass calls the setters there, as LogoutDialog does.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }
}
