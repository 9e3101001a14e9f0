/*
 * Account-list reply with a source string; swapToLoginInfoList turns each account into a LoginInfo
 * holding its name and password.
 */
package com.eltator.gamesdk.net.model;

import java.util.ArrayList;
import java.util.List;

public class ServerAccountsBean extends BaseData {
	/**
	 * Returns one LoginInfo per account, in the same order; an empty list gives an empty result,
	 * and a null list throws.
	 */
	public static List<LoginInfo> swapToLoginInfoList(List<Account> accounts) {
		List<LoginInfo> loginInfos = new ArrayList<>();
		for (Account account : accounts) {
			LoginInfo li = new LoginInfo();
			li.setU(account.getUname());
			li.setP(account.getPwd());
			loginInfos.add(li);
		}
		return loginInfos;
	}

	private List<Account> data;
	private String source; // 数据来源

	public List<Account> getData() {
		return data;
	}

	public String getSource() {
		return source;
	}

	public void setData(List<Account> data) {
		this.data = data;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
