/*
 * Logs in through Line: LineLoginHelper returns an access token, user id and display name,
 * onLoginSuccess posts them to login/lineLogin, and the reply runs the shared success path with
 * loginType 7. A Line cancel becomes error -1 with the failed message and a Line error becomes -2
 * with its own message.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.ixdevel.res.RR;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.login.AccountLoginListener;
import com.weldeno.moduel.login.LineLoginHelper;
import com.weldeno.moduel.login.UserInfo;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;

public class LineLoginRequest extends BaseLoginRequest implements AccountLoginListener {
    private static final String TAG = "LineLoginRequest";

    /**
     * Created anew on each startLogin.
     */
    LineLoginHelper helper;

    public LineLoginRequest(LoginRequestHost host) {
        super(host, 7);
    }

    @Override
    protected void onLoginInfoReceived(UserInfo user) {
        // Uses the same merge rule as the other social logins: only username is refreshed, plus
        // password when it is empty.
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
        // Progress stays up through the Line step until the server reply or an error hides it.
        showProgress();
        helper = new LineLoginHelper(activity, this);
        helper.startLogin();
    }

    @Override
    public void onLoginSuccess(String accessToken, String userId, String displayName) {
        RequestParams params = new RequestParams();
        params.setPassportPath("login/lineLogin");
        params.putParam("lineid", userId);
        params.putParam("access_token", accessToken);
        params.putParam("display_name", displayName);
        HttpClient.postJson(params, this);
    }

    @Override
    public void onLoginCancel() {
        // The host sees a cancel as an error, not as a separate outcome.
        onError(-1, RR.getFailedMessage());
    }

    @Override
    public void onLoginError(int code, String msg) {
        // The Line code is dropped; the host always gets -2.
        onError(-2, msg);
    }
}
