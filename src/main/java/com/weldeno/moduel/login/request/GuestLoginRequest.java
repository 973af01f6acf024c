/*
 * Guest login: posts login/guestLogin with no parameters and stores the returned account with
 * loginType 3.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.login.UserInfo;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;

/**
 * 游客登录
 */
public class GuestLoginRequest extends BaseLoginRequest {
    public GuestLoginRequest(LoginRequestHost host) {
        super(host, 3);
    }

    public void startLogin() {
        // Progress is hidden by onError or the shared success path once the reply arrives.
        showProgress();
        RequestParams params = new RequestParams();
        params.setPassportPath("login/guestLogin");
        // This object is the callback, so the reply goes to BaseLoginRequest.onSuccess or onError.
        HttpClient.postJson(params, this);
    }

    @Override
    public void onLoginInfoReceived(UserInfo user) {
        // A new account gets cp as password. An existing one keeps a non-empty password and its
        // loginType.
        SourceEntry entProfile = findStoredAccount(user.userId);
        if (entProfile == null) {
            entProfile = new SourceEntry();
            entProfile.userId = user.userId;
            entProfile.userName = user.username;
            entProfile.password = user.cp;
            entProfile.loginType = this.loginType;
            saveAccount(entProfile);
        } else {
            // The stored username is always replaced by the one in the reply.
            entProfile.userName = user.username;
            if (TextUtils.isEmpty(entProfile.password)) entProfile.password = user.cp;
            updateAccount(entProfile);
        }
    }
}
