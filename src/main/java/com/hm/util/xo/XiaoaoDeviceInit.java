/*
 * Plain data holder for a device-init report: each of the six fields is read and written only
 * through its own getter and setter, and no method checks, converts or links one value to another.
 */
package com.hm.util.xo;

/**
 * Device-init report, sent as JSON through its getters.
 */
public class XiaoaoDeviceInit {
	private String devicecode;
	private int gameid;
	private String models;
	private String opersystem;
	private String createDate;
	/**
	 * sign is stored exactly as set; nothing in this class computes it from the other fields, so
	 * whoever fills the object must set it after the rest are final.
	 */
	private String sign;

	public String getDevicecode() {
		return devicecode;
	}

	public void setDevicecode(String devicecode) {
		this.devicecode = devicecode;
	}

	public int getGameid() {
		return gameid;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public String getModels() {
		return models;
	}

	public void setModels(String models) {
		this.models = models;
	}

	public String getOpersystem() {
		return opersystem;
	}

	public void setOpersystem(String opersystem) {
		this.opersystem = opersystem;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
