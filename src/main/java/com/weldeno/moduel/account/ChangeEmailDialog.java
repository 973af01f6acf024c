/*
 * Dialog for moving the account's bound email to a new address. onShown finds the views and
 * attaches the click listeners, which call sendOldAuthCode, sendNewAuthCode and submitChange. Each
 * of these shows a loading overlay and posts a request, and the callback class for that request
 * dismisses the overlay. The two send buttons each have their own countdown value and runnable,
 * and a callback starts them after a successful send. The bound email read from the session is
 * only displayed; the change request carries only the new address and the two codes.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.dialog.BaseDialog;
import com.weldeno.internal.SessionManager;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;

public class ChangeEmailDialog extends BaseDialog {

    private View closeView;
    TextView sendOldView;
    TextView sendNewView;
    private TextView boundEmailView;
    private EditText oldCodeField;
    private EditText newEmailField;
    EditText newCodeField;
    private Button modifyButton;

    /**
     * Seconds left before each send button is enabled again. The matching send callback sets it to
     * 59, and the matching countdown runnable lowers it once a second.
     */
    int oldCountdown;
    int newCountdown;
    /**
     * Each runnable is created once per dialog, so the same instance is re-posted on every tick.
     */
    Runnable oldCountdownTask = new OldCountdownRunnable(this);
    Runnable newCountdownTask = new NewCountdownRunnable(this);

    public ChangeEmailDialog(Activity activity) {
        super(activity);
        setDismissOnBack(true);
    }

    @Override
    public int getLayoutId() {
        return getResId("ch_dialog_change_email");
    }

    @Override
    protected void onShown() {
        // Views are assigned only here, so these fields stay null until the dialog has been shown,
        // and the listeners and callbacks depend on that order.
        closeView = findView("ch_view_close");
        closeView.setOnClickListener(new CloseListener(this));

        sendOldView = findView("ch_text_send");
        sendOldView.setOnClickListener(new SendOldCodeListener(this));
        sendNewView = findView("ch_text_send2");
        sendNewView.setOnClickListener(new SendNewCodeListener(this));
        boundEmailView = findView("ch_text_bound_email");
        String boundEmail = (String) SessionManager.getInstance().getProperty("bound_email");
        // With no bound email in the session the label is hidden, rather than shown with empty
        // text.
        if (TextUtils.isEmpty(boundEmail)) {
            boundEmailView.setVisibility(View.GONE);
        } else {
            boundEmailView.setVisibility(View.VISIBLE);
            boundEmailView.setText(boundEmail);
        }
        oldCodeField = findView("ch_edit_code");
        newEmailField = findView("ch_edit_new_email");
        newCodeField = findView("ch_edit_code2");
        modifyButton = findView("ch_btn_modify");
        modifyButton.setOnClickListener(new ModifyListener(this));
    }

    /**
     * Requests a code for the current binding. No address is sent, only the token info added by
     * putTokenInfo.
     */
    final void sendOldAuthCode() {
        LoadingDialog2.show(activity);
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/sendAuthCodeOld");
        params.putTokenInfo();
        HttpClient.postJson(params, new SendOldCodeCallback(this));
    }

    /**
     * The new address must be non-blank after trimming. A blank value shows a toast, and then no
     * overlay appears and no request is sent.
     */
    final void sendNewAuthCode() {
        String newEmail = newEmailField.getText().toString().trim();
        if (TextUtils.isEmpty(newEmail)) {
            ToastUtil.show(activity, "ch_input_not_null");
            return;
        }
        LoadingDialog2.show(activity);
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/sendAuthCode");
        params.putTokenInfo();
        params.putParam("email_addr", newEmail);
        HttpClient.postJson(params, new SendNewCodeCallback(this));
    }

    /**
     * Checks the new email, the old code and the new code in that order, and stops at the first
     * blank one with the same toast. The change is posted only when all three are present.
     */
    final void submitChange() {
        String newEmail = newEmailField.getText().toString().trim();
        if (TextUtils.isEmpty(newEmail)) {
            ToastUtil.show(activity, "ch_input_not_null");
            return;
        }
        String oldCode = oldCodeField.getText().toString().trim();
        if (TextUtils.isEmpty(oldCode)) {
            ToastUtil.show(activity, "ch_input_not_null");
            return;
        }
        String newCode = newCodeField.getText().toString().trim();
        if (TextUtils.isEmpty(newCode)) {
            ToastUtil.show(activity, "ch_input_not_null");
            return;
        }

        LoadingDialog2.show(activity);
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/changeBindEmail");
        params.putTokenInfo();
        params.putParam("email_addr_new", newEmail);
        params.putParam("auth_code_old", oldCode);
        params.putParam("auth_code_new", newCode);
        HttpClient.postJson(params, new ModifyCallback(this));
    }
}
