/*
 * Login dialog that wires every button named in BUTTONS to one dispatcher, hides social buttons
 * the session's checks reject, and routes each choice to a request object that reports back
 * through the LoginRequestHost callbacks here. Guest, social and forgot-password need no typed
 * input; sending a code needs the account field; login and both registers need account and
 * password, and email register also the code. Success closes this dialog and opens the login
 * panel; an error only shows a toast.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.weldeno.moduel.account.ForgetPasswordDialog;
import com.weldeno.moduel.login.request.EmailRegisterRequest;
import com.weldeno.moduel.login.request.FacebookLoginRequest;
import com.weldeno.moduel.login.request.GoogleLoginRequest;
import com.weldeno.moduel.login.request.GuestLoginRequest;
import com.weldeno.moduel.login.request.LineLoginRequest;
import com.weldeno.moduel.login.request.LoginRequestHost;
import com.weldeno.moduel.login.request.NormalLoginRequest;
import com.weldeno.moduel.login.request.NormalRegisterRequest;
import com.weldeno.moduel.login.request.VkLoginRequest;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;

import org.json.JSONObject;

/**
 * 登录框: account login and register (by name, or by email with an auth code), guest, the social
 * logins that the channel filter allows, and "forgot password".
 */
public class LoginDialog extends BaseLoginDialog implements LoginRequestHost {

    /**
     * Each name here must be a view in ch_dialog_login, as onShown calls setOnClickListener on
     * each lookup directly; onButtonClick branches on the same strings.
     */
    private static final String[] BUTTONS = {"ch_btn_login", "ch_btn_register", "ch_btn_email_register",
            "ch_text_send", "ch_btn_guest", "ch_btn_google", "ch_btn_facebook", "ch_btn_vk", "ch_btn_line",
            "ch_text_forget"};

    EditText accountField;
    EditText passwordField;
    EditText authCodeField;

    public LoginDialog(Activity activity) {
        super(activity);
        // The back key asks to leave (BaseLoginDialog.closeDialog).
        setDismissOnBack(true);
    }

    @Override
    public int getLayoutId() {
        return getResId("ch_dialog_login");
    }

    @Override
    protected void onShown() {
        // The fields are bound here rather than in the constructor, and onButtonClick reads all
        // three on every click, so they must exist even for buttons that don't use them.
        accountField = findView("ch_edit_account");
        passwordField = findView("ch_edit_pwd");
        authCodeField = findView("ch_edit_code");
        // The loop variable is final so each listener captures its own name; a click on ch_btn_vk,
        // for example, calls onButtonClick("ch_btn_vk").
        for (final String name : BUTTONS) {
            findView(name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(name);
                }
            });
        }
        // Visibility is set after the listeners, so a hidden button still has one; GONE also frees
        // its space in the layout.
        showIf("ch_btn_google", session.checkGoogleLogin(activity));
        showIf("ch_btn_facebook", session.checkFacebookLogin(activity));
        showIf("ch_btn_vk", session.checkVkLogin(activity));
        showIf("ch_btn_line", session.checkLineLogin(activity));
    }

    private void showIf(String viewName, boolean allowed) {
        findView(viewName).setVisibility(allowed ? View.VISIBLE : View.GONE);
    }

    final void onButtonClick(String name) {
        // All three fields are trimmed before the switch, so input of only spaces counts as empty
        // below.
        String account = accountField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String authCode = authCodeField.getText().toString().trim();
        switch (name) {
            case "ch_btn_guest":
                new GuestLoginRequest(this).startLogin();
                return;
            case "ch_btn_google":
                new GoogleLoginRequest(this).startLogin();
                return;
            case "ch_btn_facebook":
                new FacebookLoginRequest(this).startLogin();
                return;
            case "ch_btn_vk":
                new VkLoginRequest(this).startLogin();
                return;
            case "ch_btn_line":
                new LineLoginRequest(this).startLogin();
                return;
            case "ch_text_forget":
                new ForgetPasswordDialog(activity).show();
                return;
            case "ch_text_send":
                // With no account the break falls through to the checks below, which show
                // ch_input_not_null because the account is empty.
                if (TextUtils.isEmpty(account)) break;
                sendAuthCode(account);
                return;
        }
        // The account forms need every field they send.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
                || (name.equals("ch_btn_email_register") && TextUtils.isEmpty(authCode))) {
            ToastUtil.show(activity, "ch_input_not_null");
        } else if (name.equals("ch_btn_login")) {
            NormalLoginRequest request = new NormalLoginRequest(this);
            request.setCredentials(account, password, null);
            request.startLogin();
        } else if (name.equals("ch_btn_register")) {
            new NormalRegisterRequest(this).register(account, password);
        } else if (name.equals("ch_btn_email_register")) {
            new EmailRegisterRequest(this).register(account, password, authCode);
        }
    }

    /**
     * Sends the auth code that register by email needs to the address typed as the account.
     */
    final void sendAuthCode(String email) {
        // The spinner is shown before posting and both callbacks dismiss it, so either outcome
        // closes it.
        LoadingDialog2.show(activity);
        RequestParams params = new RequestParams();
        params.setPassportPath("account/sendAuthCode");
        params.putParam("email_addr", email);
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LoadingDialog2.dismiss();
                ToastUtil.show(activity, "ch_success");
                // Focus moves to the code field so the code can be typed next.
                authCodeField.requestFocus();
            }

            @Override
            public void onError(int code, String message) {
                LoadingDialog2.dismiss();
                ToastUtil.showError(activity, message);
            }
        });
    }

    @Override
    public void onLoginSuccess() {
        // dismiss comes before openLoginPanel, so this dialog is gone when the next panel opens.
        dismiss();
        this.openLoginPanel();
    }

    @Override
    public void onLoginError(int error, String failInfo) {
        // The dialog stays open for another try; the server's message is shown as it is.
        ToastUtil.showError(activity, failInfo);
    }
}
