package com.ixdevel.mwsdk;

/**
 * 初始化结果；成功时 msg 中是设备号
 */
public class InitResult {
    public boolean success;
    public String msg;
}
