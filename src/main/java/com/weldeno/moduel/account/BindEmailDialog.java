/*
 * Dialog that binds an email address to the account in the current session. onShown looks up the
 * views and wires their listeners, and every edit to a text field reruns updateSubmitState to
 * decide whether submit is enabled. The send link posts the email to bind/sendAuthCode and, on
 * success, starts countdownTask, which keeps the link disabled while it ticks down. Submit
 * validates the fields, posts them to bind/bindEmail, and on success stores the bind result in
 * SessionManager and dismisses the dialog. needPassword is fixed in the constructor and decides
 * whether the password fields are shown, checked and sent.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.dialog.BaseDialog;
import com.weldeno.util.Crypto;
import com.weldeno.utils.KeyboardUtil;
import com.weldeno.utils.SafeClickListener;
import com.weldeno.internal.SessionManager;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;

import org.json.JSONObject;

public class BindEmailDialog extends BaseDialog {

    EditText emailInput;
    EditText codeInput;
    EditText passwordInput;
    EditText repeatPasswordInput;
    View passwordLayout;
    View codeLayout;
    View closeView;
    TextView sendCodeText;
    Button submitButton;
    View dividerView;

    /**
     * Seconds left before the send link is re-enabled; set to 59 after a successful send and
     * decremented by countdownTask.
     */
    int countdown;
    /**
     * True when the session's login_type property equals 3; read once at construction, so later
     * session changes are not picked up.
     */
    boolean needPassword;

    public BindEmailDialog(Activity activity) {
        super(activity);
        needPassword = SessionManager.getInstance().getIntProperty("login_type") == 3;
    }

    @Override
    public int getLayoutId() {
        return getResId("ch_dialog_bound_email");
    }

    @Override
    protected void onShown() {
        // The view fields are assigned only here, so they stay null until the dialog is shown and
        // the methods below rely on this having run.
        emailInput = findView("ch_edit_1");
        codeInput = findView("ch_edit_2");
        passwordInput = findView("ch_edit_3");
        repeatPasswordInput = findView("ch_edit_4");
        passwordLayout = findView("ch_layout_1");
        codeLayout = findView("ch_layout_2");
        dividerView = findView("ch_view_divider");

        submitButton = findView("ch_btn_1");
        // Starts disabled; the text watchers below enable it once the required inputs are filled.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitBind();
            }
        });

        sendCodeText = findView("ch_text_send");
        // Only emptiness of the trimmed email is checked before sending; no format check is made
        // here.
        sendCodeText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String email = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showRes(activity, "ch_input_not_null");
                } else {
                    sendAuthCode(email);
                }
            }
        });

        closeView = findView("ch_view_close");
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });

        // All four watchers react only in afterTextChanged, recomputing the submit state after any
        // edit.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        repeatPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        // The divider, password and code rows are shown or hidden together by the one flag.
        dividerView.setVisibility(needPassword ? View.VISIBLE : View.GONE);
        passwordLayout.setVisibility(needPassword ? View.VISIBLE : View.GONE);
        codeLayout.setVisibility(needPassword ? View.VISIBLE : View.GONE);
    }

    final void updateSubmitState() {
        boolean emailEmpty = emailInput.getText().toString().trim().isEmpty();
        boolean codeEmpty = codeInput.getText().toString().trim().isEmpty();
        boolean passwordEmpty = passwordInput.getText().toString().trim().isEmpty();
        boolean repeatEmpty = repeatPasswordInput.getText().toString().trim().isEmpty();
        if (emailEmpty || codeEmpty || (needPassword && (passwordEmpty || repeatEmpty))) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Validates in order and stops at the first failure with a toast: email, code, then, only when
     * needPassword, password and repeat, each non-empty and at most 16 characters after trimming.
     * Example: a 17-character password is rejected with the length-limit toast, while 16 passes.
     */
    final void submitBind() {
        String email = emailInput.getText().toString().trim();
        String emailCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showRes(activity, "ch_input_not_null");
            return;
        }
        if (TextUtils.isEmpty(emailCode)) {
            ToastUtil.showRes(activity, "ch_input_not_null");
            return;
        }

        // Runs only after the email and code checks pass, so an early return above leaves the
        // keyboard open.
        KeyboardUtil.hideKeyboard(activity.getApplicationContext(), passwordInput);

        String pwd = passwordInput.getText().toString().trim();
        String repeatPwd = repeatPasswordInput.getText().toString().trim();
        if (needPassword) {
            if (TextUtils.isEmpty(pwd)) {
                ToastUtil.showRes(activity, "ch_input_not_null");
                return;
            }
            if (pwd.length() > 16) {
                ToastUtil.showRes(activity, "ch_pwd_length_limit");
                return;
            }
            if (TextUtils.isEmpty(repeatPwd)) {
                ToastUtil.showRes(activity, "ch_input_not_null");
                return;
            }
            if (repeatPwd.length() > 16) {
                ToastUtil.showRes(activity, "ch_pwd_length_limit");
                return;
            }
        }

        // Both callbacks hide this loading dialog, so it is cleared whatever the request outcome.
        LoadingDialog2.show(activity);
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/bindEmail");
        params.putTokenInfo();
        params.putParam("email_addr", email);
        params.putParam("auth_code", emailCode);
        // Password values are added only when needPassword, each passed through Crypto.encode;
        // otherwise the request carries just token info, email and code.
        if (needPassword) {
            params.putParam("passwd", Crypto.encode(pwd));
            params.putParam("passwd_repeat", Crypto.encode(repeatPwd));
        }
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LoadingDialog2.hide();
                ToastUtil.showRes(activity, "ch_success");
                // A null payload still counts as success: the toast shows and the dialog closes,
                // but the session bind properties are left unchanged.
                if (data != null) {
                    // optString returns an empty string for an absent key, so missing fields are
                    // stored as empty values instead of failing.
                    SessionManager.getInstance().putProperty("bound_state", BindType.EMAIL);
                    SessionManager.getInstance().putProperty("bound_email", data.optString("bind_email"));
                    SessionManager.getInstance().putProperty("bound_user_name", data.optString("bind_username"));
                }
                dismiss();
            }

            @Override
            public void onError(int code, String msg) {
                // The dialog stays open on error, showing the message passed to onError, so the
                // user can retry.
                LoadingDialog2.hide();
                ToastUtil.show(activity, msg);
            }
        });
    }

    final void sendAuthCode(String email) {
        LoadingDialog2.show(activity);
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/sendAuthCode");
        params.putTokenInfo();
        params.putParam("email_addr", email);
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LoadingDialog2.hide();
                ToastUtil.showRes(activity, "ch_success");
                // The link stays disabled for the countdown: 59 is shown first, then countdownTask
                // lowers it once a second.
                sendCodeText.setEnabled(false);
                countdown = 59;
                sendCodeText.setText(String.valueOf(countdown));
                sendCodeText.postDelayed(countdownTask, 1000);
                codeInput.requestFocus();
                // Posted so the keyboard request runs after requestFocus has taken effect.
                codeInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(codeInput, InputMethodManager.SHOW_FORCED);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                LoadingDialog2.hide();
                ToastUtil.show(activity, msg);
            }
        });
    }

    /**
     * Self-rescheduling tick: each run decrements countdown and reposts itself one second later
     * until the value drops below 1, then restores the send label and re-enables the link.
     * Example: starting from 59 it shows 58 down to 1, and the run that reaches 0 resets the text
     * about 59 seconds after the send.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Ends the chain once the dialog is no longer showing, so no further ticks touch its
            // views.
            if (!isShowing()) {
                return;
            }
            countdown--;
            if (countdown < 1) {
                sendCodeText.setText(getText("ch_bound_dialog_send"));
                sendCodeText.setEnabled(true);
            } else {
                sendCodeText.setText(String.valueOf(countdown));
                sendCodeText.postDelayed(countdownTask, 1000);
            }
        }
    };
}
