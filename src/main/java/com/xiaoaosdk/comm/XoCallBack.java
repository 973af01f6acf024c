package com.xiaoaosdk.comm;

public interface XoCallBack {
	/**
	 * RESULT 0 is a paid order; memo then holds the SDK's order number, else the failure.
	 */
	void payResult(int payNumber, int RESULT, String memo, String orderId, String payType);
}
