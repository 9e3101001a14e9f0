/*
 * Reply type for the game's UI settings; it defines only a nested entry holder with a status flag
 * and a page address.
 */
package com.eltator.gamesdk.net.model;

/**
 * 游戏的界面配置
 */
public class GetGameCssBean extends BaseData {

	/**
	 * 游戏圈入口：status 为 1 时显示，url 为其页面
	 */
	public static class GameCircleBean {
		private int status;
		private String url;

		public int getStatus() {
			return status;
		}

		public String getUrl() {
			return url;
		}
	}
}
