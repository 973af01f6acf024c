/*
 * Callback for entering the game: success on entry, exit when the player gives up retrying.
 */
package com.weldeno.api;

/**
 * 进入游戏回调接口
 */
public interface EnterGameCallBack {

    void success();

    /**
     * 玩家放弃重试
     */
    void exit();
}
