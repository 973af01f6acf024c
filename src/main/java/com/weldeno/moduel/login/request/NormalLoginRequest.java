package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.util.Crypto;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.login.UserInfo;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;

/**
 * 账号密码登录
 */
public class NormalLoginRequest extends BaseLoginRequest {
    private String username;
    private String password;

    /**
     * The type is chosen by the caller, and the one-argument constructor uses 2.
     */
    public NormalLoginRequest(LoginRequestHost host, int loginType) {
        super(host, loginType);
    }

    public NormalLoginRequest(LoginRequestHost host) {
        this(host, 2);
    }

    /**
     * An empty hashcode means pwd is plain text and gets encrypted. Otherwise hashcode is sent as
     * given, so a value stored as password can be reused without encrypting it again.
     */
    public void setCredentials(String uid, String pwd, String hashcode) {
        this.username = uid;
        if (TextUtils.isEmpty(hashcode)) {
            this.password = Crypto.encrypt(pwd);
        } else {
            this.password = hashcode;
        }
    }

    public void startLogin() {
        showProgress();
        RequestParams params = new RequestParams();
        params.setPassportPath("login/normalLogin");
        params.putParam("pw", password);
        params.putParam("un", username);
        HttpClient.postJson(params, this);
    }

    @Override
    public void onLoginInfoReceived(UserInfo user) {
        // Unlike the social logins, the password is always overwritten with the sent one, and
        // loginType is updated on existing accounts too.
        SourceEntry entProfile = findStoredAccount(user.userId);
        if (entProfile == null) {
            entProfile = new SourceEntry();
            entProfile.userId = user.userId;
            entProfile.userName = user.username;
            entProfile.password = password;
            entProfile.loginType = this.loginType;
            saveAccount(entProfile);
        } else {
            entProfile.userName = user.username;
            entProfile.password = password;
            entProfile.loginType = this.loginType;
            updateAccount(entProfile);
        }
    }
}
