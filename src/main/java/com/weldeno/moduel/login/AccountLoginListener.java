package com.weldeno.moduel.login;

/**
 * 帐号登录回调
 */
public interface AccountLoginListener {

    /**
     * Receives the access token, user id and display name of the signed-in account.
     */
    void onLoginSuccess(String accessToken, String userId, String displayName);

    void onLoginCancel();

    void onLoginError(int error, String failInfo);
}
