/*
 * Result object for a login attempt, built by one of two factories; code 0 means success.
 */
package com.ixdevel.mwsdk;

/**
 * 登录结果，code 为 0 表示成功
 */
public class LoginResult {
    public static final int SUCCESS = 0;
    public int code;
    public String msg;
    public String sdkUserId;
    public String sdkUserName;
    public String sdkToken;

    /**
     * Relies on the int default of 0, which equals SUCCESS; msg and all three sdk fields are left
     * null for the caller to fill.
     */
    public static LoginResult createSuccessResult() {
        return new LoginResult();
    }

    public static LoginResult createFaileResult(int code, String msg) {
        LoginResult result = new LoginResult();
        result.code = code;
        result.msg = msg;
        return result;
    }
}
