/*
 * Holds cookies by name in insertion order; getCookies returns a copy made under the lock, so
 * callers can iterate without racing.
 */
package com.eltator.gamesdk.net.cookie;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 所有访问共享的 Cookie（名称 -> 值）
 */
public class CookieJar {
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	public synchronized Map<String, String> getCookies() {
		return new LinkedHashMap<String, String>(cookies);
	}
}
