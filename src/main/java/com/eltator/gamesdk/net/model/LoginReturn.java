/*
 * Login response model parsed by Gson, which binds fields by name; only currDomain is mapped from
 * a differently named key, curr_domain.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * 登录返回的信息
 */
public class LoginReturn extends BaseData {
	private String sessionid;
	private String uid;
	private String uname;
	@SerializedName("curr_domain")
	private String currDomain; // 进游戏页面的域名

	public String getSessionid() {
		return sessionid;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getCurrDomain() {
		return currDomain;
	}
}
