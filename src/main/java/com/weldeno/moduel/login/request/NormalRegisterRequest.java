/*
 * Registers an account by username and password on register/normalReg, then stores it through the
 * shared success path with loginType 2.
 */
package com.weldeno.moduel.login.request;

import com.weldeno.util.Crypto;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.login.UserInfo;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;

/**
 * 注册
 */
public class NormalRegisterRequest extends BaseLoginRequest {
    /**
     * Encrypted password, set by register and read when the reply arrives; null before register
     * runs.
     */
    private String password;

    public NormalRegisterRequest(LoginRequestHost host) {
        super(host, 2);
    }

    public void register(String username, String password) {
        // Progress shows before the request and is hidden by onError or the shared success path.
        showProgress();
        RequestParams params = new RequestParams();
        params.setPassportPath("register/normalReg");
        // The encrypted value is kept so onLoginInfoReceived can store it as password.
        this.password = Crypto.encrypt(password);
        // The server gets the encrypted value, never the plain password.
        params.putParam("pw", this.password);
        params.putParam("un", username);
        HttpClient.postJson(params, this);
    }

    @Override
    public void onLoginInfoReceived(UserInfo user) {
        // An existing account gets the new password but keeps its loginType.
        SourceEntry entProfile = findStoredAccount(user.userId);
        // No stored account for this id: a new one is saved with loginType 2.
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
            updateAccount(entProfile);
        }
    }
}
