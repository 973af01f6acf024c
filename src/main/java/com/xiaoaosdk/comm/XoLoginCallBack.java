/*
 * Receives the outcome of a login started through XoSdk: the user on success, otherwise the SDK's
 * message.
 */
package com.xiaoaosdk.comm;

import com.xiaoao.sdk.login.UserBean;

public interface XoLoginCallBack {
	void loginSuccess(UserBean user);

	void loginFail(String mess);
}
