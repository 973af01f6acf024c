package com.weldeno.moduel.login;

/**
 * Google登录回调
 */
public interface GoogleLoginListener {

    /**
     * 登录成功
     */
    void onLoginSuccess(String idToken, String userid, String mail, String username);

    /**
     * 登录失败
     */
    void onLoginError(int error, String failInfo);
}
