package com.weldeno.moduel.login;

/**
 * 帐号登录回调
 */
public interface AccountLoginListener {

    /**
     * Receives the account and password used, plus from as given.
     */
    void onLoginSuccess(String account, String password, String from);

    void onLoginCancel();

    void onLoginError(int error, String failInfo);
}
