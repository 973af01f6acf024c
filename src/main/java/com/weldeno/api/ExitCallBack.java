/*
 * Callback fired once the player confirms leaving the game.
 */
package com.weldeno.api;

/**
 * 退出回调接口
 */
public interface ExitCallBack {

    void exit();
}
