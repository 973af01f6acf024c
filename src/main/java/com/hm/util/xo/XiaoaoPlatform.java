/*
 * Builds signed analytics reports for registration, login, recharge and device-initialisation
 * events and posts them as JSON over HTTP. Each post method fills a string map with the report
 * fields. SignUtil filters and joins that map, the SIGN constant is appended, and the MD5 of the
 * result becomes the sign. The same values and the sign then go into a bean, whose JSON is handed
 * to postXiaoaoPlatform with an event flag. postXiaoaoPlatform stores the JSON through
 * XoSdk.dbHelper, sends it on a new thread, and deletes the stored copy only after a response is
 * read. The instance methods read the Activity held in the static ctx, so getInstance must run
 * before them; postDeviceInit takes its Context directly.
 */
package com.hm.util.xo;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.xiaoao.pay.util.PubUtils;
import com.xiaoaosdk.comm.XLog;
import com.xiaoaosdk.comm.XoSdk;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class XiaoaoPlatform {
	/**
	 * Used by every instance method for game id, app id and device lookups. It is replaced on each
	 * getInstance call, so the Activity passed last is the one in use.
	 */
	private static Activity ctx = null;

	public static XiaoaoPlatform instance = null;

	/**
	 * Updates ctx even when the instance already exists, so every call refreshes the Activity the
	 * report methods will use.
	 */
	public static XiaoaoPlatform getInstance(Activity activity) {
		ctx = activity;
		if (instance == null) {
			instance = new XiaoaoPlatform();
		}
		return instance;
	}

	// flag: 1、注册、2、登录、3、充值、5设备初始化；store 不为0时先插入到数据库，上报成功后删除

	public static void postXiaoaoPlatform(final String json, final int flag, int store) {

		// Every caller in this class passes 1. The row is inserted on the calling thread before
		// the sender thread starts, so it exists even if the request fails. The delete below runs
		// only on success, so failed reports stay in the database with their flag stored as text,
		// e.g. "3" for recharge.
		if (store != 0) {
			XoSdk.dbHelper.insert(json, flag + "");
		}

		// Android forbids network I/O on the main thread, so each report gets its own thread. The
		// method returns at once and gives the caller no result.
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				HttpURLConnection connection = null;
				try {
					// Only flags 1, 2, 3 and 5 map to an endpoint. Any other value leaves url
					// null; openConnection then throws, and the catch block only logs it.
					URL url = null;

					// register
					if (flag == 1) {
						url = new URL("http://api.stats.example:8887/platform/registerAction/register.do");
					} else if (flag == 2) {
						url = new URL("http://api.stats.example:8887/platform/loginAction/login.do");
					} else if (flag == 3) {
						url = new URL("http://api.stats.example:8887/platform/rechargeAction/recharge.do");
					}else if (flag == 5) {
						url = new URL("http://api.stats.example:8887/platform/DeviceInitAction/deviceinit.do");
					}

					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					// Output must be enabled before getOutputStream is called. The JSON is sent as
					// the raw POST body, and no content-type header is set here.
					connection.setDoOutput(true);
					connection.setDoInput(true);
					
					DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
					dos.writeBytes(json);
					dos.flush();
					// After the body is closed, getInputStream reads the response and throws for
					// HTTP error statuses. A 4xx or 5xx reply therefore lands in the catch block
					// and keeps the stored row.
					dos.close();
					is = connection.getInputStream();
					int length = is.available();
					byte[] data = new byte[length];
					is.read(data);
					String result = new String(data);
					XLog.v(result + "=====" + json);
					// Deletes by the JSON text itself, the same string that was passed to insert.
					XoSdk.dbHelper.deleteJson(json);
				} catch (Exception e) {
					XLog.v("event=" + e.getMessage());
					e.printStackTrace();
				} finally {
					// Runs on success and failure alike, releasing the stream and the connection.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							XLog.v("event=error=" + e.getMessage());
							e.printStackTrace();
						}
					}
					if (connection != null) {
						connection.disconnect();
					}
				}

			};
		}.start();

	}

	/**
	 * Lowercase digit for each 4-bit value from 0 to 15.
	 */
	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d",
			"e", "f" };

	private static String byteArrayToHexString(byte[] b) {
		StringBuffer resSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resSb.append(byteToHexString(b[i]));
		}
		return resSb.toString();
	}

	/**
	 * Java bytes are signed, so negative values are shifted into 0..255 first. Byte -1 becomes
	 * 255, giving d1 = 15 and d2 = 15, so "ff"; byte 26 gives 1 and 10, so "1a". Each byte yields
	 * two characters, so a 16-byte MD5 digest becomes 32.
	 */
	private static String byteToHexString(byte b) {
		int n = b;
		if (n < 0)
			n += 256;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	/**
	 * Hashes the UTF-8 bytes of str with MD5 and returns lowercase hex. On any exception,
	 * including a null str, it prints the trace and returns "".
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		String resStr = "";
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			resStr = byteArrayToHexString(messageDigest.digest(str.getBytes("utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resStr;

	}

	/**
	 * Sends a recharge report with flag 3, using the app id from ctx when channel is empty.
	 * Numeric arguments go through PubUtils.parseInt into the bean. The sign map is filled from
	 * the bean's getters, so the signed serverid, gold and level values are the parsed values that
	 * get posted.
	 */
	public void postRecharge(String accountid, String serverid, String channel, String amt, String gold, String goodid,
			String goodname, String testflag, String levelno, String orderid, String roleid, String recharge_type,
			String platformid) {
		try {

			String appChannel = "";
			if (PubUtils.isEmpty(channel)) {
				appChannel = PubUtils.getAppID(ctx);
			} else {
				appChannel = channel;
			}
			String cDate = PubUtils.getNewCurrentTime();

			XiaoaoRecharge xoRecharge = new XiaoaoRecharge();
			xoRecharge.setAccountid(PubUtils.parseInt(accountid));
			xoRecharge.setAmt(amt);

			xoRecharge.setChannel(PubUtils.parseInt(appChannel));
			// connectionid is fixed at 1 in every report type here that carries it.
			xoRecharge.setConnectionid(1);
			xoRecharge.setGameid(PubUtils.parseInt(PubUtils.getGameID(ctx)));
			xoRecharge.setGold(PubUtils.parseInt(gold));
			xoRecharge.setGoodid(goodid);
			// The bean carries the URL-encoded goodname, while the sign map below gets the raw
			// goodname. A name containing a space is posted with "+" in its place but signed with
			// the space.
			xoRecharge.setGoodname(URLEncoder.encode(goodname, "UTF-8"));
			xoRecharge.setLevelno(PubUtils.parseInt(levelno));
			xoRecharge.setServerid(PubUtils.parseInt(serverid));
			xoRecharge.setTestflag(testflag);

			xoRecharge.setOrderid(orderid);
			xoRecharge.setRoleid(roleid);
			xoRecharge.setRecharge_type(recharge_type);
			xoRecharge.setPlatformid(platformid);
			xoRecharge.setCreateDate(cDate);
			Map<String, String> map = new HashMap<String, String>();

			map.put("gameid", xoRecharge.getGameid() + "");
			map.put("connectionid", xoRecharge.getConnectionid() + "");
			map.put("serverid", xoRecharge.getServerid() + "");
			map.put("channel", xoRecharge.getChannel() + "");
			map.put("accountid", xoRecharge.getAccountid() + "");
			map.put("amt", xoRecharge.getAmt());
			map.put("gold", xoRecharge.getGold() + "");
			map.put("goodid", xoRecharge.getGoodid());

			map.put("goodname", goodname);

			map.put("testflag", xoRecharge.getTestflag());
			map.put("levelno", xoRecharge.getLevelno() + "");

			map.put("orderid", xoRecharge.getOrderid());
			map.put("roleid", xoRecharge.getRoleid());
			map.put("recharge_type", xoRecharge.getRecharge_type());
			map.put("platformid", xoRecharge.getPlatformid());

			map.put("createDate", xoRecharge.getCreateDate());
			// The map only feeds the signature. What gets posted is the bean's JSON with the sign
			// set on it.
			map = SignUtil.paraFilter(map);
			String signstr = SignUtil.createLinkString(map, true, true) + SignUtil.SIGN;

			String sign = SignUtil.getMD5Str(signstr);

			XLog.v("sign=" + sign);
			xoRecharge.setSign(sign);
			postXiaoaoPlatform(JSON.toJSONString(xoRecharge), 3, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends a registration report with flag 1. Here the sign map holds the raw string arguments,
	 * while the bean gets parseInt results for accountid, channel and serverid. cDate is read once
	 * and used in both, so the signed and posted createDate match.
	 */
	public void postregister(String accountid, String serverid, String channel, String roleid) {

		String cDate = PubUtils.getNewCurrentTime();
		// Reassigns channel itself, so the map and the bean both get the fallback value.
		if (PubUtils.isEmpty(channel)) {
			channel = PubUtils.getAppID(ctx);
		}

		XiaoaoRegister xoRegister = new XiaoaoRegister();
		Map<String, String> map = new HashMap<String, String>();

		map.put("accountid", accountid);
		map.put("gameid", PubUtils.getGameID(ctx));
		map.put("connectionid", "1");
		map.put("serverid", serverid);
		map.put("channel", channel);
		map.put("devicecode", PubUtils.getImei(ctx));
		map.put("models", PubUtils.getModels());
		map.put("opersystem", PubUtils.getSdkSystem());
		map.put("ip", PubUtils.getNetIp());
		map.put("roleid", roleid);
		map.put("createDate", cDate);
		map = SignUtil.paraFilter(map);
		String signstr = SignUtil.createLinkString(map, true, true) + SignUtil.SIGN;
		String sign = SignUtil.getMD5Str(signstr);

		xoRegister.setAccountid(PubUtils.parseInt(accountid));
		xoRegister.setChannel(PubUtils.parseInt(channel));
		xoRegister.setConnectionid(1);
		xoRegister.setDevicecode(PubUtils.getImei(ctx));
		xoRegister.setGameid(PubUtils.parseInt(PubUtils.getGameID(ctx)));
		xoRegister.setIp(PubUtils.getNetIp());
		xoRegister.setModels(PubUtils.getModels());
		xoRegister.setOpersystem(PubUtils.getSdkSystem());
		xoRegister.setServerid(PubUtils.parseInt(serverid));
		xoRegister.setRoleid(roleid);
		xoRegister.setCreateDate(cDate);
		xoRegister.setSign(sign);

		String obj = JSON.toJSONString(xoRegister);
		postXiaoaoPlatform(obj, 1, 1);

	}
	
	/**
	 * Static and independent of getInstance: signs and posts device fields with flag 5, using the
	 * given Context instead of ctx.
	 */
	public static void postDeviceInit(Context context) {

		String cDate = PubUtils.getNewCurrentTime();
		XiaoaoDeviceInit xiaoaoDeviceInit = new XiaoaoDeviceInit();
		Map<String, String> map = new HashMap<String, String>();

		map.put("gameid", PubUtils.getGameID(context));
		map.put("devicecode", PubUtils.getImei(context));
		map.put("models", PubUtils.getModels());
		map.put("opersystem", PubUtils.getSdkSystem());
		map.put("createDate", cDate);
		map = SignUtil.paraFilter(map);
		String signstr = SignUtil.createLinkString(map, true, true) + SignUtil.SIGN;
		String sign = SignUtil.getMD5Str(signstr);

		xiaoaoDeviceInit.setDevicecode(PubUtils.getImei(context));
		xiaoaoDeviceInit.setGameid(PubUtils.parseInt(PubUtils.getGameID(context)));
		xiaoaoDeviceInit.setModels(PubUtils.getModels());
		xiaoaoDeviceInit.setOpersystem(PubUtils.getSdkSystem());
		xiaoaoDeviceInit.setCreateDate(cDate);
		xiaoaoDeviceInit.setSign(sign);

		String obj = JSON.toJSONString(xiaoaoDeviceInit);
		postXiaoaoPlatform(obj, 5, 1);
		
	}

	/**
	 * Sends a login report with flag 2, built the same way as postregister but with levelno added.
	 * The JSON is also logged before posting.
	 */
	public void postlogin(String accountid, String serverid, String channel, String levelno, String roleid) {
		if (PubUtils.isEmpty(channel)) {
			channel = PubUtils.getAppID(ctx);
		}
		String cDate = PubUtils.getNewCurrentTime();
		XiaoaoLogin xoLogin = new XiaoaoLogin();

		Map<String, String> map = new HashMap<String, String>();
		map.put("accountid", accountid);
		map.put("gameid", PubUtils.getGameID(ctx));
		map.put("connectionid", 1 + "");
		map.put("serverid", serverid);
		map.put("channel", channel);
		map.put("levelno", levelno);
		map.put("roleid", roleid);
		map.put("devicecode", PubUtils.getImei(ctx));
		map.put("models", PubUtils.getModels());
		map.put("opersystem", PubUtils.getSdkSystem());
		map.put("ip", PubUtils.getNetIp());
		map.put("createDate", cDate);
		map = SignUtil.paraFilter(map);
		String signstr = SignUtil.createLinkString(map, true, true) + SignUtil.SIGN;

		String sign = SignUtil.getMD5Str(signstr);

		xoLogin.setAccountid(PubUtils.parseInt(accountid));
		xoLogin.setChannel(PubUtils.parseInt(channel));
		xoLogin.setConnectionid(1);
		xoLogin.setDevicecode(PubUtils.getImei(ctx));
		xoLogin.setGameid(PubUtils.parseInt(PubUtils.getGameID(ctx)));
		xoLogin.setIp(PubUtils.getNetIp());
		xoLogin.setLevelno(PubUtils.parseInt(levelno));
		xoLogin.setModels(PubUtils.getModels());
		xoLogin.setOpersystem(PubUtils.getSdkSystem());
		xoLogin.setServerid(PubUtils.parseInt(serverid));
		xoLogin.setRoleid(roleid);
		xoLogin.setCreateDate(cDate);
		xoLogin.setSign(sign);

		String obj = JSON.toJSONString(xoLogin);
		XLog.v("obj=" + obj);
		postXiaoaoPlatform(obj, 2, 1);
	}

}
