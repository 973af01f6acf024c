/*
 * Dialog for resetting a forgotten password with an emailed code. onShown attaches four text
 * watchers that call updateSubmitState, so the submit button follows whether every field has text.
 * The send link calls sendAuthCode and the submit button calls submitReset, and each request shows
 * a loading overlay that its callback dismisses. After a code is sent, the callback runs countdown
 * through countdownTask, which keeps the send link disabled until the count reaches zero. A
 * service link row appears only when the login channel supplies a URL.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.dialog.BaseDialog;
import com.weldeno.internal.LoginChannelState;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;
import com.weldeno.util.Crypto;
import com.weldeno.utils.KeyboardUtil;

public class ForgetPasswordDialog extends BaseDialog {

    EditText emailField;
    EditText authCodeField;
    EditText passwordField;
    EditText repeatPasswordField;
    Button submitButton;
    View closeView;
    View dividerView;
    View firstLayout;
    View secondLayout;
    View serviceLinkView;
    View serviceLayout;
    TextView sendCodeView;

    /**
     * Seconds left on the resend countdown. A successful send sets it to 59, and countdownTask
     * lowers it.
     */
    int countdown;
    Runnable countdownTask = new ResetCountdownRunnable(this);

    public ForgetPasswordDialog(Activity activity) {
        super(activity);
        setDismissOnBack(true);
    }

    @Override
    public int getLayoutId() {
        return getResId("ch_dialog_forget_pwd");
    }

    @Override
    protected void onShown() {
        emailField = findView("ch_edit_1");
        authCodeField = findView("ch_edit_2");
        passwordField = findView("ch_edit_3");
        repeatPasswordField = findView("ch_edit_4");
        firstLayout = findView("ch_layout_1");
        secondLayout = findView("ch_layout_2");
        dividerView = findView("ch_view_divider");
        submitButton = findView("ch_btn_1");
        // Starts disabled because every field starts empty; updateSubmitState enables it later.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new ResetSubmitListener(this));

        serviceLayout = findView("ch_layout_kf");
        serviceLinkView = findView("ch_text_1");
        String serviceUrl = LoginChannelState.getInstance().getServiceUrl();
        // An empty or null service URL hides the whole row, and then no link listener is attached.
        if (!TextUtils.isEmpty(serviceUrl)) {
            serviceLayout.setVisibility(View.VISIBLE);
            serviceLinkView.setOnClickListener(new ServiceLinkListener(this, serviceUrl));
        } else {
            serviceLayout.setVisibility(View.GONE);
        }

        sendCodeView = findView("ch_text_send");
        sendCodeView.setOnClickListener(new SendResetCodeListener(this));
        closeView = findView("ch_view_close");
        closeView.setOnClickListener(new ForgetPasswordCloseListener(this));

        // All four watchers only call updateSubmitState, so an edit in any field rechecks every
        // field.
        emailField.addTextChangedListener(new EmailWatcher(this));
        authCodeField.addTextChangedListener(new AuthCodeWatcher(this));
        passwordField.addTextChangedListener(new PasswordWatcher(this));
        repeatPasswordField.addTextChangedListener(new RepeatPasswordWatcher(this));
    }

    // The submit button is only enabled while all four fields are filled in.
    final void updateSubmitState() {
        // Trimming makes a field that holds only spaces count as empty, so a field containing "  "
        // keeps the button disabled.
        boolean emailEmpty = emailField.getText().toString().trim().isEmpty();
        boolean codeEmpty = authCodeField.getText().toString().trim().isEmpty();
        boolean passwordEmpty = passwordField.getText().toString().trim().isEmpty();
        boolean repeatEmpty = repeatPasswordField.getText().toString().trim().isEmpty();
        if (!emailEmpty && !passwordEmpty && !codeEmpty && !repeatEmpty) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Checks the email, the code, the password and then the repeated password, and stops at the
     * first failure with a toast. Besides the emptiness checks it caps each password at 16
     * characters, so a 17-character password shows the length toast and nothing is sent.
     */
    final void submitReset() {
        String email = emailField.getText().toString().trim();
        String authCode = authCodeField.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(activity, "ch_input_not_null");
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            ToastUtil.show(activity, "ch_input_not_null");
            return;
        }
        String password = passwordField.getText().toString().trim();
        String repeatPassword = repeatPasswordField.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(activity, "ch_input_not_null");
            return;
        }
        // Length is counted after trimming, so 16 characters with spaces around them still passes.
        if (password.length() > 16) {
            ToastUtil.show(activity, "ch_pwd_length_limit");
            return;
        }
        if (TextUtils.isEmpty(repeatPassword)) {
            ToastUtil.show(activity, "ch_input_not_null");
            return;
        }
        if (repeatPassword.length() > 16) {
            ToastUtil.show(activity, "ch_pwd_length_limit");
            return;
        }

        // The keyboard is hidden only after every check passes; a failed check leaves it open so
        // the user can correct the input.
        KeyboardUtil.hide(activity.getApplicationContext(), passwordField);
        LoadingDialog2.show(activity);
        RequestParams params = new RequestParams();
        params.setPassportPath("account/modifyPasswd");
        params.putParam("email_addr", email);
        params.putParam("auth_code", authCode);
        // Both passwords are sent only as Crypto.hash output, never as typed text.
        params.putParam("passwd", Crypto.hash(password));
        params.putParam("passwd_repeat", Crypto.hash(repeatPassword));
        HttpClient.postJson(params, new ResetPasswordCallback(this));
    }

    /**
     * Unlike the change-email requests, this one carries no token info, only the address passed
     * in. The send listener has already rejected a blank address.
     */
    final void sendAuthCode(String email) {
        LoadingDialog2.show(activity);
        RequestParams params = new RequestParams();
        params.setPassportPath("account/sendAuthCode");
        params.putParam("email_addr", email);
        HttpClient.postJson(params, new SendResetCodeCallback(this));
    }
}
