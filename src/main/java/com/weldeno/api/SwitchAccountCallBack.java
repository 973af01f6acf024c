/*
 * Callback fired once an account switch has finished.
 */
package com.weldeno.api;

/**
 * 切换账号回调接口
 */
public interface SwitchAccountCallBack {

    void finish();
}
