/*
 * Logs in through VK: VkLogin returns a token and user id, onTokenReceived posts them to
 * login/vkLogin, and the reply runs the shared success path with loginType 6. A VK cancel becomes
 * error -1 with the failed message and a VK error becomes -2 with its message.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.ixdevel.res.RR;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.login.UserInfo;
import com.weldeno.moduel.login.VkLogin;
import com.weldeno.moduel.login.VkLoginListener;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;

public class VkLoginRequest extends BaseLoginRequest implements VkLoginListener {
    private static final String TAG = "VKLoginRequest";

    /**
     * Created anew on each startLogin.
     */
    VkLogin vkLogin;

    public VkLoginRequest(LoginRequestHost host) {
        super(host, 6);
    }

    @Override
    protected void onLoginInfoReceived(UserInfo user) {
        // Uses the same merge rule as the other social logins: password is filled only when
        // empty, and loginType is kept for existing accounts.
        SourceEntry entProfile = findStoredAccount(user.userId);
        if (entProfile == null) {
            entProfile = new SourceEntry();
            entProfile.userId = user.userId;
            entProfile.userName = user.username;
            entProfile.password = user.cp;
            entProfile.loginType = this.loginType;
            saveAccount(entProfile);
        } else {
            entProfile.userName = user.username;
            if (TextUtils.isEmpty(entProfile.password)) entProfile.password = user.cp;
            updateAccount(entProfile);
        }
    }

    public void startLogin() {
        // Progress stays up through the VK step, app or web, until the server reply or an error
        // hides it.
        showProgress();
        vkLogin = new VkLogin(activity, this);
        vkLogin.startLogin();
    }

    @Override
    public void onTokenReceived(String authKey, String openId) {
        RequestParams params = new RequestParams();
        params.setPassportPath("login/vkLogin");
        // VkLogin passes the token first and the user id second; they go out as access_token and
        // vkid.
        params.putParam("vkid", openId);
        params.putParam("access_token", authKey);
        HttpClient.postJson(params, this);
    }

    @Override
    public void onLoginCancel() {
        onError(-1, RR.getFailedMessage());
    }

    @Override
    public void onLoginError(int code, String msg) {
        // The VK type, -1 or -2, is dropped; the host always gets -2.
        onError(-2, msg);
    }
}
