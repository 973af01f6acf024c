/*
 * Shared success and failure path for the login and register requests. A subclass posts a passport
 * request with itself as callback; onSuccess turns the JSON body into a UserInfo, and with a user
 * id present, handleLoginSuccess has the subclass store the account, saves the session, hides
 * progress and tells the host. Every failure goes through onError, which hides progress and
 * forwards code and message to the host.
 */
package com.weldeno.moduel.login.request;

import android.app.Activity;
import android.text.TextUtils;

import com.ixdevel.res.RR;
import com.weldeno.internal.SessionManager;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.diagnostics.BuryHelper;
import com.weldeno.moduel.init.UserStore;
import com.weldeno.moduel.login.UserInfo;
import com.weldeno.net.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog2;

import org.json.JSONObject;

/**
 * 登录统一入口
 */
public abstract class BaseLoginRequest implements ResultCallback<JSONObject> {
    LoginRequestHost host;
    Activity activity;
    int loginType;
    UserInfo loginInfo;
    /**
     * Set by cancel and read only by showProgress; a request already sent still completes and
     * reaches the host.
     */
    boolean cancelled;

    /**
     * loginType becomes UserInfo.status and the loginType of new stored accounts. Subclasses
     * pass values from 2 to 7.
     */
    public BaseLoginRequest(LoginRequestHost host, int loginType) {
        BuryHelper.appendLog(getClass().getName() + " create");
        this.host = host;
        this.activity = host.getActivity();
        this.loginType = loginType;
    }

    public void cancel() {
        cancelled = true;
    }

    protected void showProgress() {
        if (!cancelled) LoadingDialog2.show(activity);
    }

    protected void hideProgress() {
        LoadingDialog2.dismiss();
    }

    @Override
    public void onSuccess(JSONObject body) {
        if (body == null) {
            // Error code 0 in both checks; the suffix tells a null body (120) from a missing user
            // id (121).
            onError(0, RR.getErrorMessage() + "(120)");
            return;
        }
        UserInfo info = new UserInfo(body);
        info.status = loginType;
        if (TextUtils.isEmpty(info.userId)) {
            onError(0, RR.getErrorMessage() + "(121)");
        } else {
            this.loginInfo = info;
            //资料处理
            //接口触发成功
            handleLoginSuccess();
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        BuryHelper.appendLog(getClass().getName() + "_failed:" + errorCode);
        hideProgress();
        host.onLoginError(errorCode, msg);
    }

    private void handleLoginSuccess() {
        // The subclass stores the account before the session is saved and before progress is
        // hidden.
        onLoginInfoReceived(loginInfo);
        SessionManager.getInstance().saveLoginResult(loginInfo);
        hideProgress();
        if (!shouldDeferSuccess()) notifyLoginSuccess();
    }

    /**
     * Returning true leaves the host unnotified until the subclass calls notifyLoginSuccess.
     */
    protected boolean shouldDeferSuccess() {
        return false;
    }

    protected void notifyLoginSuccess() {
        BuryHelper.appendLog(getClass().getName() + "_onLoginSuccess");
        host.onLoginSuccess();
    }

    protected abstract void onLoginInfoReceived(UserInfo user);


    public SourceEntry findStoredAccount(String userId) {
        return UserStore.getUser(activity, userId);
    }

    public void saveAccount(SourceEntry user) {
        UserStore.insertUser(activity, user);
    }

    public void updateAccount(SourceEntry user) {
        UserStore.updateUser(activity, user);
    }
}
