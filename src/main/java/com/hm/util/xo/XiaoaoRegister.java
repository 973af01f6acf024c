/*
 * Plain data holder for a register report; each field is only read and written through its getter
 * and setter. XiaoaoLogin extends this class and adds levelno alone, so any field added, renamed
 * or retyped here also changes the login report.
 */
package com.hm.util.xo;

/**
 * Register report, sent as JSON through its getters.
 */
public class XiaoaoRegister {
	/**
	 * Unset int fields such as accountid, channel and serverid read as 0, not null, so a report
	 * built without them still carries a value.
	 */
	private int accountid;
	private int channel;
	private int connectionid;
	private String devicecode;
	private int gameid;
	private String ip;
	private String models;
	private String opersystem;
	private int serverid;
	private String roleid;
	/**
	 * createDate is a String with no format enforced here; the caller decides how the time is
	 * written.
	 */
	private String createDate;
	/**
	 * sign is stored as given and never derived from the other fields in this class.
	 */
	private String sign;

	public int getAccountid() {
		return accountid;
	}

	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getConnectionid() {
		return connectionid;
	}

	public void setConnectionid(int connectionid) {
		this.connectionid = connectionid;
	}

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

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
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

	public int getServerid() {
		return serverid;
	}

	public void setServerid(int serverid) {
		this.serverid = serverid;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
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
