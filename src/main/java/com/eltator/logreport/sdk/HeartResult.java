/*
 * Heartbeat response model with an int, a string and a nested object of two strings. It has
 * getters only, so its values come from parsing rather than setters.
 */
package com.eltator.logreport.sdk;

/**
 * 心跳返回：是否跳过session，下发的指令（dialog / user_logout / app_logout）及弹窗文案
 */
public class HeartResult {
	private int skipSession;
	private String playero;
	private Wrapper wrapper;

	public int getSkipSession() {
		return skipSession;
	}

	public String getPlayero() {
		return playero;
	}

	public Wrapper getWrapper() {
		return wrapper;
	}

	public static class Wrapper {
		private String antiOauthContent;
		private String msge;

		public String getAntiOauthContent() {
			return antiOauthContent;
		}

		public String getMsge() {
			return msge;
		}
	}
}
