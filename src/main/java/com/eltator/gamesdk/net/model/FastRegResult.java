/*
 * Reply carrying the username and password created by a quick registration, plus the shared
 * status.
 */
package com.eltator.gamesdk.net.model;

/**
 * 快速注册的结果
 */
public class FastRegResult extends BaseData {
	private String uname;
	private String pwd;

	public String getUname() {
		return uname;
	}

	public String getPwd() {
		return pwd;
	}
}
