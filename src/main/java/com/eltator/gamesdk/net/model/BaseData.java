/*
 * Status code and message shared by the reply models that extend it.
 */
package com.eltator.gamesdk.net.model;

/**
 * 接口返回的公共部分：ret 为 1 表示成功，msg 为提示
 */
public class BaseData {
	private int ret;
	private String msg;

	public int getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}
}
