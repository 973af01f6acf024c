package com.hm.util.xo;

/**
 * Login report: the register fields plus the level.
 */
public class XiaoaoLogin extends XiaoaoRegister {
	private int levelno;

	public int getLevelno() {
		return levelno;
	}

	public void setLevelno(int levelno) {
		this.levelno = levelno;
	}
}
