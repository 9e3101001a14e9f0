/*
 * Singleton service that logs a tagged message locally and then posts it to the SDK endpoint with
 * the global app id.
 */
package com.eltator.gamesdk.net.service;

import android.util.Log;

import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;

/**
 * 系统服务：把调试信息上传到 SDK 接口
 */
public class SystemService extends BaseService {

	/**
	 * Lazily created single instance; getInstance is synchronized so concurrent first calls still
	 * create only one.
	 */
	private static SystemService sInstance;

	public static synchronized SystemService getInstance() {
		if (sInstance == null) {
			sInstance = new SystemService();
		}
		return sInstance;
	}

	/**
	 * 在后台线程把信息上传（do=upInfo），不等待结果
	 */
	public void upInfoToServer(String tag, String info) {
		// Logged before sending, so the message is in logcat even if the upload fails.
		Log.i(tag, info);
		TwHttpUtils.getInstance().postBASE_URL().addDo("upInfo")
				.addParams("appid", TwBaseInfo.gAppId)
				.addParams("tag", tag)
				.addParams("info", info)
				.build().execute();
	}
}
