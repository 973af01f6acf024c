/*
 * Login callback giving user name, id and token on success, a message on failure.
 */
package com.weldeno.api;

/**
 * 登录回调接口
 */
public interface LoginCallBack {

    void success(String userName, String userId, String token);

    void failed(String msg);

    /**
     * 玩家关闭登录界面
     */
    void exit();
}
