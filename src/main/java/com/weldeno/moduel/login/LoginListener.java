package com.weldeno.moduel.login;

/**
 * 登录回调
 */
public interface LoginListener {

    /**
     * 登录成功
     */
    void onLoginSuccess(String userId, String userSign);

    /**
     * 登录取消
     */
    void onLoginCancel();

    /**
     * 登录失败
     */
    void onLoginError(int error, String failInfo);
}
