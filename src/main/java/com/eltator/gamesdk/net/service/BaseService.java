/*
 * Base for the service classes. It holds the SDK endpoint and two reporting URL templates, and
 * turns a failed HTTP result into a NetworkException. CALLRESULT_OK and getErrMsg come from
 * HttpUtility.
 */
package com.eltator.gamesdk.net.service;

import com.eltator.gamesdk.net.exception.NetworkException;
import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.net.HttpUtility;

/**
 * 各接口服务的基类
 */
public class BaseService extends HttpUtility {

	/** SDK 接口地址，参数 do 指定接口 */
	public static final String BASE_URL = "https://www.gamesdk.example/api/h5/sdk.php";

	/** 行为上报地址（UrlConfig 的格式：uid、user_name、platform） */
	public static final String EVENT_TRACE =
			"http://datahub.reporting.example/log.gif?activity=ods_sdk_step_log&uid=%s&user_name=%s&platform=%s";

	/** 心跳地址（UrlConfig 的格式：uid、user_name、platform） */
	public static final String HEART =
			"http://datahub.reporting.example/log.gif?activity=ods_sdk_heartbeat_log&uid=%s&user_name=%s&platform=%s";

	/**
	 * 访问没有以 200 结束时，以出错信息抛出 NetworkException
	 */
	public void transformsException(HttpCallResult result) throws NetworkException {
		// Only a state exactly equal to CALLRESULT_OK passes; every other value throws, with the
		// message built by getErrMsg from the whole result.
		if (result.state != CALLRESULT_OK) {
			throw new NetworkException(getErrMsg(result));
		}
	}
}
