/*
 * Shows a dialog for changing the signed-in user's password with a verification code. On show it
 * fills in the bound email from SessionManager and wires the close, change-email, send-code and
 * modify actions. Text watchers on the three inputs keep the Modify button enabled only while all
 * three hold text. submitModify validates the input and posts to account/changePasswd; on success
 * it writes the new encrypted password into the local UserStore record. sendAuthCode posts
 * bind/sendAuthCodeOld and, on success, starts a countdown on sendCodeText that countdownTask
 * drives by re-posting itself every second.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.dialog.BaseDialog;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.util.Crypto;
import com.weldeno.utils.KeyboardUtil;
import com.weldeno.utils.SafeClickListener;
import com.weldeno.internal.SessionManager;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.init.UserStore;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;

import org.json.JSONObject;

public class ModifyPasswordDialog extends BaseDialog {
    TextView boundEmailText;
    EditText codeInput;
    EditText pwdInput;
    EditText pwdRepeatInput;
    Button changeButton;
    Button modifyButton;
    TextView sendCodeText;
    View closeView;
    /**
     * Seconds left before a new code can be requested; sendAuthCode sets it to 59 and
     * countdownTask decrements it.
     */
    int countdown;

    public ModifyPasswordDialog(Activity activity) {
        super(activity);
        this.setDismissOnBack(true);
    }

    @Override
    public int getLayoutId() {
        // The layout is looked up by resource name through getResId, so renaming the layout file
        // breaks this lookup at runtime.
        return getResId("ch_dialog_modify_pwd");
    }

    @Override
    protected void onShown() {
        // 已绑定邮箱
        boundEmailText = findView("ch_text_bound_email");
        // The session property is cast to String; TextUtils.isEmpty treats null and "" alike, so a
        // missing property hides the label.
        String boundEmail = (String) SessionManager.getInstance().getProperty("bound_email");
        if (TextUtils.isEmpty(boundEmail)) {
            boundEmailText.setVisibility(View.GONE);
        } else {
            boundEmailText.setVisibility(View.VISIBLE);
            boundEmailText.setText(boundEmail);
        }
        // 验证码
        codeInput = findView("ch_edit_code");
        // 新密码
        pwdInput = findView("ch_edit_pwd");
        // 重复新密码
        pwdRepeatInput = findView("ch_edit_pwd2");
        // 修改
        modifyButton = findView("ch_btn_modify");
        modifyButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitModify();
            }
        });
        // 更换绑定邮箱
        changeButton = findView("ch_btn_change");
        changeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The dialog is dismissed first, then a new ChangeEmailDialog is created on the
                // same activity.
                dismiss();

                new ChangeEmailDialog(activity).show();
            }
        });
        // 关闭
        closeView = findView("ch_view_close");
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        // 发送验证码
        sendCodeText = findView("ch_text_send");
        sendCodeText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                sendAuthCode();
            }
        });
        // After any edit to the code field, and likewise to the two password fields below, the
        // button state is recomputed from all three fields, not just the one that changed.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateModifyButton();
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
                updateModifyButton();
            }
        });
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateModifyButton();
            }
        });
        pwdRepeatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateModifyButton();
            }
        });
    }

    /**
     * Enables the button only when every trimmed value is non-empty; e.g. code "1234", password
     * "abc" and repeat "   " give repeat "" after trim, so the button stays disabled.
     */
    final void updateModifyButton() {
        String code = codeInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        String pwdRepeat = pwdRepeatInput.getText().toString().trim();

        if (!pwd.isEmpty() && !code.isEmpty() && !pwdRepeat.isEmpty()) {
            modifyButton.setEnabled(true);
        } else {
            modifyButton.setEnabled(false);
        }
    }

    /**
     * The checks run in order (code, password, password length, repeat, repeat length), and the
     * first failure shows a toast and returns before any request is built; the two passwords are
     * not compared here, and both are sent.
     */
    final void submitModify() {
        String code = codeInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        String pwdRepeat = pwdRepeatInput.getText().toString().trim();

        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(activity, "ch_input_not_null");
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(activity, "ch_input_not_null");
            return;
        }

        // Length is counted after trim, so "  abcd  " counts 4; 17 or more characters are
        // rejected, and there is no lower limit beyond non-empty.
        if (pwd.length() > 16) {
            ToastUtil.show(activity, "ch_pwd_length_limit");
            return;
        }

        if (TextUtils.isEmpty(pwdRepeat)) {
            ToastUtil.show(activity, "ch_input_not_null");
            return;
        }

        if (pwdRepeat.length() > 16) {
            ToastUtil.show(activity, "ch_pwd_length_limit");
            return;
        }

        KeyboardUtil.hideKeyboard(activity.getApplicationContext(), pwdInput);

        LoadingDialog2.show(activity);
        RequestParams rp = new RequestParams();
        rp.putTokenInfo();
        rp.setPassportPath("account/changePasswd");
        rp.putParam("auth_code", code);
        // Both password values go through Crypto.encrypt before being added, while the code is
        // sent as typed, trimmed.
        rp.putParam("passwd", Crypto.encrypt(pwd));
        rp.putParam("passwd_repeat", Crypto.encrypt(pwdRepeat));
        HttpClient.postJson(rp, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resultData) {
                LoadingDialog2.dismiss();
                ToastUtil.show(activity, "ch_success");
                dismiss();

                // The password is read again from the field at callback time, not taken from the
                // local pwd. Its encrypted form is stored as password on the current user's local
                // record.
                String encryptedPwd = Crypto.encrypt(pwdInput.getText().toString().trim());
                String userId = SessionManager.getInstance().getUserId();
                // The local record is looked up by the session's current user id, and its password
                // is replaced before the record is written back with updateUser.
                SourceEntry user = UserStore.getUser(activity, userId);
                user.password = encryptedPwd;
                UserStore.updateUser(activity, user);
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure the dialog stays open with its inputs intact, so the user can correct
                // them and submit again.
                LoadingDialog2.dismiss();
                ToastUtil.showError(activity, message);
            }
        });
    }

    /**
     * The countdown starts only after the server reports success; on error the send text stays
     * enabled for another try.
     */
    final void sendAuthCode() {
        LoadingDialog2.show(activity);
        RequestParams rp = new RequestParams();
        rp.setPassportPath("bind/sendAuthCodeOld");
        rp.putTokenInfo();
        HttpClient.postJson(rp, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resultData) {
                LoadingDialog2.dismiss();
                ToastUtil.show(activity, "ch_success");

                // Starts at 59 and shows it immediately; countdownTask then shows 58 down to 1 at
                // one-second steps, so the label is disabled for about 59 seconds.
                countdown = 59;
                sendCodeText.setEnabled(false);
                sendCodeText.setText(countdown + "");
                sendCodeText.postDelayed(countdownTask, 1000);
            }

            @Override
            public void onError(int errorCode, String message) {
                LoadingDialog2.dismiss();
                ToastUtil.showError(activity, message);
            }
        });
    }

    /**
     * Runs on the UI thread through sendCodeText.postDelayed; once the dialog is no longer showing
     * it neither updates nor re-posts, so the chain ends.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                countdown--;
                // E.g. when countdown is 1, it drops to 0, fails this test, and the else branch
                // restores the send label and re-enables it.
                if (countdown >= 1) {
                    sendCodeText.setText(countdown + "");
                    sendCodeText.postDelayed(countdownTask, 1000);
                } else {
                    sendCodeText.setText(getText("ch_bound_dialog_send"));
                    sendCodeText.setEnabled(true);
                }
            }
        }
    };
}
