package com.eltator.gamesdk.net.utilss;

public class StringHelper {

	/**
	 * @return 字符串不为 null 且含有非空白字符
	 */
	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}
}
