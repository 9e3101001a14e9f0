/*
 * Joins every cookie in the jar into one Cookie header; for example, a=1 and b=2 become a=1; b=2,
 * and an empty jar adds no header.
 */
package com.eltator.gamesdk.net.cookie;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 把 CookieJar 中的 Cookie 带到请求上
 */
public class CookieClient {

	public void setCookies(HttpURLConnection conn, CookieJar cookieJar) {
		StringBuilder header = new StringBuilder();
		for (Map.Entry<String, String> entry : cookieJar.getCookies().entrySet()) {
			if (header.length() > 0) {
				header.append("; ");
			}
			header.append(entry.getKey()).append('=').append(entry.getValue());
		}
		if (header.length() > 0) {
			conn.setRequestProperty("Cookie", header.toString());
		}
	}
}
