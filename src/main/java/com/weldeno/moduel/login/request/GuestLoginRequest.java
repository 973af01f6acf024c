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

    /**
     * Only the path is sent, and the account in the reply comes from the server.
     */
    public void startLogin() {
        showProgress();
        RequestParams params = new RequestParams();
        params.setPassportPath("login/guestLogin");
        HttpClient.postJson(params, this);
    }

    @Override
    public void onLoginInfoReceived(UserInfo user) {
        // A new account gets cp as sourceTag. An existing one keeps a non-empty sourceTag and its
        // sourceWeight.
        SourceEntry entProfile = findStoredAccount(user.userId);
        if (entProfile == null) {
            entProfile = new SourceEntry();
            entProfile.sourceName = user.userId;
            entProfile.sourceUrl = user.username;
            entProfile.sourceTag = user.cp;
            entProfile.sourceWeight = this.loginType;
            saveAccount(entProfile);
        } else {
            entProfile.sourceUrl = user.username;
            if (TextUtils.isEmpty(entProfile.sourceTag)) entProfile.sourceTag = user.cp;
            updateAccount(entProfile);
        }
    }
}
