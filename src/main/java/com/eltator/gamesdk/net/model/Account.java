/*
 * Plain holder of a username and password, exposed through getters only.
 */
package com.eltator.gamesdk.net.model;

/**
 * 服务器保存的账号
 */
public class Account {
	private String uname;
	private String pwd;

	public String getUname() {
		return uname;
	}

	public String getPwd() {
		return pwd;
	}
}
