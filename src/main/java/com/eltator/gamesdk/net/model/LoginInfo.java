/*
 * Plain bean holding two string values, each read and written through its getter and setter.
 */
package com.eltator.gamesdk.net.model;

/**
 * 本地保存的登录信息：u 用户名，p 密码
 */
public class LoginInfo {
	private String u;
	private String p;

	public String getU() {
		return u;
	}

	public String getP() {
		return p;
	}

	public void setU(String u) {
		this.u = u;
	}

	public void setP(String p) {
		this.p = p;
	}
}
