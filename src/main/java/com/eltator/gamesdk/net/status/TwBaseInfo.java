package com.eltator.gamesdk.net.status;

import android.content.Context;

import com.eltator.gamesdk.net.model.LoginReturn;

/**
 * SDK 的全局信息，由 TWSDK.init 填入
 */
public class TwBaseInfo {
	/** 游戏的 Activity */
	public static Context gContext;
	public static String gAppId = "";
	/** 渠道号，取自 ELTATOR_CHANNELID，不会为 null */
	public static String gChannelId = "";
	public static String gOAId = "";
	/** 当前登录的返回信息，未登录时为 null */
	public static LoginReturn gTwLoginReturn;
}
