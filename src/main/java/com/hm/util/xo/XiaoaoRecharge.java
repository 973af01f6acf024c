/*
 * Plain data holder for one recharge report: every field has a getter and setter that pass the
 * value through unchanged, with no checks, defaults or conversions. Number-like ids stay int while
 * money, order and product values stay String, so a maintainer changing a field's type also
 * changes the type the report carries.
 */
package com.hm.util.xo;

/**
 * Recharge report, sent as JSON through its getters.
 */
public class XiaoaoRecharge {
	private int accountid;
	/**
	 * amt is a String, unlike the int gold, so any money format such as "6.00" is kept exactly as
	 * the caller built it.
	 */
	private String amt;
	private int channel;
	private int connectionid;
	private int gameid;
	private int gold;
	private String goodid;
	private String goodname;
	/**
	 * Both this report and the login report carry their own levelno; the two are not linked, so
	 * each must be set on its own.
	 */
	private int levelno;
	private int serverid;
	/**
	 * testflag is a free-form String rather than a boolean, so no value is checked or mapped here.
	 */
	private String testflag;
	private String orderid;
	private String roleid;
	/**
	 * The underscore is kept in both the field and its accessors; renaming either changes the
	 * property name that getter-based JSON output would derive.
	 */
	private String recharge_type;
	private String platformid;
	private String createDate;
	/**
	 * sign is only stored; the caller computes it and sets it last, once every other field holds
	 * its final value.
	 */
	private String sign;

	public int getAccountid() {
		return accountid;
	}

	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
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

	public int getGameid() {
		return gameid;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public String getGoodid() {
		return goodid;
	}

	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}

	public String getGoodname() {
		return goodname;
	}

	public void setGoodname(String goodname) {
		this.goodname = goodname;
	}

	public int getLevelno() {
		return levelno;
	}

	public void setLevelno(int levelno) {
		this.levelno = levelno;
	}

	public int getServerid() {
		return serverid;
	}

	public void setServerid(int serverid) {
		this.serverid = serverid;
	}

	public String getTestflag() {
		return testflag;
	}

	public void setTestflag(String testflag) {
		this.testflag = testflag;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRecharge_type() {
		return recharge_type;
	}

	public void setRecharge_type(String recharge_type) {
		this.recharge_type = recharge_type;
	}

	public String getPlatformid() {
		return platformid;
	}

	public void setPlatformid(String platformid) {
		this.platformid = platformid;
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
