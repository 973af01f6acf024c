package com.weldeno.api;

/**
 * 初始化SDK回调接口
 */
public interface InitCallBack extends SdkCallBack {
    /**
     * 该方法在init完毕后执行，CP可以在这里进行登录或者其他操作
     */
    void initFinished();
}
