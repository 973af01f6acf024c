/*
 * Callback type taken by XoSdk.showRegistView, which does not call it.
 */
package com.xiaoaosdk.comm;

public interface XoRegistCallBack {
	void registSuccess();

	void registFail(String mess);
}
