/*
 * Routes a game's calls into the platform SDK and turns its answers into the game's callbacks. One
 * instance serves one activity and keeps state across calls: the user ID from the last successful
 * login, the server, level and role from setAccount or onLogin, and the latest payment request,
 * which onPayResult answers and reports. getInstance must come first, because the constructor runs
 * the init calls.
 */
package com.xiaoaosdk.comm;

import android.app.Activity;
import android.content.Intent;

import com.hm.util.xo.XiaoaoPlatform;
import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.InitResult;
import com.ixdevel.mwsdk.IxdeVelSeaSdk;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.PayParams;
import com.ixdevel.mwsdk.PayResult;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.SdkEventManager;
import com.weldeno.moduel.account.BindAccountDialog;
import com.xiaoao.sdk.login.UserBean;

/**
 * The demo's facade: calls go down through CHPlatform and IxdeVelSeaSdk to WeldeNo, results come
 * back through SdkEventManager, and each step is reported to the stats server by XiaoaoPlatform.
 */
public class XoSdk implements SdkEventManager.Listener {
	/**
	 * Reports waiting to be sent; set up by getInstance before any report.
	 */
	public static XoDbHelper dbHelper;
	/**
	 * Replaced whenever getInstance gets a different activity, compared by reference.
	 */
	private static XoSdk instance;

	private final Activity activity;
	private boolean debug;
	private String userId;
	/**
	 * Server and level start at "1" until setAccount or onLogin sets them, and roleId stays null
	 * until then.
	 */
	private String serverId = "1";
	private String levelno = "1";
	private String roleId;
	private XoLoginCallBack loginCallBack;
	private XoCallBack payCallBack;
	private PayParams payParams;
	/**
	 * The price in yuan, kept for the reports and for the callback's payNumber.
	 */
	private int payYuan;

	/**
	 * A new activity (the demo's onCreate) sets the SDK up again for it.
	 */
	public static XoSdk getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new XoSdk(activity);
		}
		return instance;
	}

	private XoSdk(Activity activity) {
		this.activity = activity;
		if (dbHelper != null) {
			// The previous helper is closed before a new one replaces the shared field.
			dbHelper.close();
		}
		dbHelper = new XoDbHelper(activity.getApplicationContext());
		CHPlatform.getInstance().init(activity);
		CHPlatform.getInstance().switchRMBModel();
		// Registers this object, so that the Listener methods below receive the event manager's
		// results.
		CHPlatform.getInstance().getSdkEventManager().setListener(this);
		IxdeVelSeaSdk.getInstance().initSDK();
		XiaoaoPlatform.getInstance(activity);
		XiaoaoPlatform.postDeviceInit(activity);
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
		// Also turns XLog output on or off for the whole package.
		XLog.debug = debug;
	}

	public void SilentLoginView(boolean silent, XoLoginCallBack callBack) {
		// Both login entry points start the same sdkLogin and store the callback that
		// onLoginResult answers; a second call before the result replaces it.
		loginCallBack = callBack;
		IxdeVelSeaSdk.getInstance().sdkLogin();
	}

	public void showLoginView(XoLoginCallBack callBack) {
		loginCallBack = callBack;
		IxdeVelSeaSdk.getInstance().sdkLogin();
	}

	/**
	 * Opens the SDK's account binding; it reports no result.
	 */
	public void showRegistView(XoRegistCallBack callBack) {
		new BindAccountDialog(activity).show();
	}

	/**
	 * Enters the game with the player's account and sends the register report.
	 */
	public void setAccount(String accountId, String nickName, String serverId) {
		this.serverId = serverId;
		this.roleId = accountId;
		UserExtraData data = new UserExtraData();
		data.setServerID(serverId);
		data.setServerName(serverId);
		data.setRoleID(accountId);
		data.setRoleName(nickName);
		data.setRoleLevel(levelno);
		IxdeVelSeaSdk.getInstance().sdkEnterGame(data);
		// userId is whatever the last successful login set, or null before any login.
		XiaoaoPlatform.getInstance(activity).postregister(userId, serverId, "", accountId);
	}

	public void onLogin(String levelno, String serverId, String roleId) {
		this.levelno = levelno;
		this.serverId = serverId;
		this.roleId = roleId;
		// The values stored here go into the recharge report of any later payment.
		XiaoaoPlatform.getInstance(activity).postlogin(userId, serverId, "", levelno, roleId);
	}

	/**
	 * price is in yuan; the SDK takes cents.
	 */
	public void reuqrstPaytype(Activity activity, int price, String productName, String orderId, String productId,
			XoCallBack callBack) {
		payCallBack = callBack;
		payYuan = price;
		payParams = new PayParams();
		// 6 yuan becomes 600; a new request replaces a pending one, so only the latest is
		// answered.
		payParams.setPrice(price * 100);
		payParams.setProductName(productName);
		payParams.setOrderID(orderId);
		payParams.setProductId(productId);
		IxdeVelSeaSdk.getInstance().sdkPay(payParams);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards with the activity this instance was built for.
		CHPlatform.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		CHPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static void onResume(Activity activity) {
		CHPlatform.getInstance().onResume(activity);
	}

	public static void onPause(Activity activity) {
		CHPlatform.getInstance().onPause(activity);
	}

	@Override
	public void onInitResult(InitResult result) {
		XLog.v("init=" + result.success + ",device=" + result.msg);
	}

	@Override
	public void onLoginResult(LoginResult result) {
		if (result.code == LoginResult.SUCCESS) {
			// userId is kept even when there is no callback, so reports still carry it.
			userId = result.sdkUserId;
		}
		if (loginCallBack == null) {
			return;
		}
		if (result.code == LoginResult.SUCCESS) {
			loginCallBack.loginSuccess(new UserBean(result.sdkUserId, result.sdkUserName, result.sdkToken));
		} else {
			loginCallBack.loginFail(result.msg);
		}
	}

	/**
	 * A paid order is answered with the SDK's order number and sent as a recharge report.
	 */
	@Override
	public void onPayResult(PayResult result) {
		if (payParams == null) {
			// With no request from this instance, the result is dropped.
			return;
		}
		if (result.code == PayResult.SUCCESS) {
			// For a 6 yuan order both amount fields are "6", and the debug flag goes out as "1" or
			// "0".
			XiaoaoPlatform.getInstance(activity).postRecharge(userId, serverId, "", payYuan + "", payYuan + "",
					payParams.getProductId(), payParams.getProductName(), debug ? "1" : "0", levelno,
					payParams.getOrderID(), roleId, "", "");
		}
		payCallBack.payResult(payYuan, result.code,
				result.code == PayResult.SUCCESS ? result.getCpOrder() : result.msg, payParams.getOrderID(), "");
	}

	@Override
	public void onLogout() {
		XLog.v("logout=" + userId);
		// Later reports carry a null userId until the next successful login.
		userId = null;
	}
}
