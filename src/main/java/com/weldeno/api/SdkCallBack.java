package com.weldeno.api;

/**
 * SDK回调的公共父接口
 */
public interface SdkCallBack {
}
