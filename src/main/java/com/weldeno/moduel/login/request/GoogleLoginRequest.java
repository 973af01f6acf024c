/*
 * Logs in through Google: GoogleLogin signs in, onLoginSuccess posts token, id, email and display
 * name to login/googleLogin, and the reply runs the shared success path with loginType 4.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.login.GoogleLogin;
import com.weldeno.moduel.login.GoogleLoginListener;
import com.weldeno.moduel.login.UserInfo;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;

public class GoogleLoginRequest extends BaseLoginRequest implements GoogleLoginListener {

    /**
     * Built once in the constructor, so repeated startLogin calls reuse the same GoogleLogin.
     */
    private GoogleLogin helper;

    public GoogleLoginRequest(LoginRequestHost host) {
        super(host, 4);
        helper = new GoogleLogin(activity, this);
    }

    @Override
    protected void onLoginInfoReceived(UserInfo user) {
        // Uses the same merge rule as the other social logins: password is filled only when
        // empty, and loginType is kept for existing accounts.
        SourceEntry entProfile = findStoredAccount(user.userId);
        // A new account stores id, username, loginType 4 and cp as password.
        if (entProfile == null) {
            entProfile = new SourceEntry();
            entProfile.userId = user.userId;
            entProfile.userName = user.username;
            entProfile.loginType = this.loginType;
            entProfile.password = user.cp;
            saveAccount(entProfile);
        } else {
            entProfile.userName = user.username;
            if (TextUtils.isEmpty(entProfile.password)) entProfile.password = user.cp;
            updateAccount(entProfile);
        }
    }

    public void startLogin() {
        showProgress();
        // Progress stays up through sign-in until the server reply or an error hides it.
        helper.startSignIn();
    }

    @Override
    public void onLoginSuccess(String authKey, String userID, String email, String name) {
        RequestParams params = new RequestParams();
        params.setPassportPath("login/googleLogin");
        params.putParam("google_token", authKey);
        params.putParam("google_id", userID);
        params.putParam("google_email", email);
        params.putParam("google_display_name", name);
        HttpClient.postJson(params, this);
    }

    @Override
    public void onLoginError(int errorCode, String msg) {
        onError(errorCode, msg);
    }
}
