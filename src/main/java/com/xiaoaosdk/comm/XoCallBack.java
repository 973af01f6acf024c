package com.xiaoaosdk.comm;

public interface XoCallBack {
	/**
	 * A resultCode of 0 is a paid order; memo then holds the SDK's order number, else the failure.
	 */
	void payResult(int payNumber, int resultCode, String memo, String orderId, String payType);
}
