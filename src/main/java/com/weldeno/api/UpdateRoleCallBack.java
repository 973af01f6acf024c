/*
 * Callback for a role info update: success, or failed with a message.
 */
package com.weldeno.api;

/**
 * 更新角色信息回调接口
 */
public interface UpdateRoleCallBack {

    void success();

    void failed(String msg);
}
