/*
 * Logs in in two steps: FacebookLogin gets a Facebook id and token, then onLoginSuccess posts them
 * to login/facebookLogin and the reply runs the shared success path with loginType 5. A Facebook
 * cancel becomes error -1 with the failed message, and a Facebook error becomes -2 with its own
 * message.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.ixdevel.res.RR;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.login.FacebookLogin;
import com.weldeno.moduel.login.LoginListener;
import com.weldeno.moduel.login.UserInfo;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;

public class FacebookLoginRequest extends BaseLoginRequest implements LoginListener {
    private static final String TAG = "FacebookLoginRequest";

    /**
     * Created anew on each startLogin.
     */
    FacebookLogin helper;

    public FacebookLoginRequest(LoginRequestHost host) {
        super(host, 5);
    }

    @Override
    protected void onLoginInfoReceived(UserInfo user) {
        // A new account stores id, username, cp and the login type. An existing one refreshes
        // username, fills password only when empty, and keeps its loginType.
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
        // Progress stays up through the Facebook step until the server reply or an error hides it.
        showProgress();
        helper = new FacebookLogin(activity, this);
        helper.startLogin();
    }

    @Override
    public void onLoginSuccess(String socialId, String authKey) {
        RequestParams params = new RequestParams();
        params.setPassportPath("login/facebookLogin");
        params.putParam("facebookid", socialId);
        params.putParam("access_token", authKey);
        HttpClient.postJson(params, this);
    }

    @Override
    public void onLoginCancel() {
        // The host sees a cancel as an error, not as a separate outcome.
        onError(-1, RR.getFailedMessage());
    }

    @Override
    public void onLoginError(int code, String msg) {
        // The Facebook code is dropped; the host always gets -2.
        onError(-2, msg);
    }
}
