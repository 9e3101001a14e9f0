/*
 * Builds signed form-encoded POST requests for several payment channels and for the login and
 * charge flag endpoints. Each method returns either the raw response text or a model parsed from
 * JSON. Each method reads the clock once and hashes that time, together with the app id or other
 * fields, into the sign parameter. All calls go through callHttpRequestAndResponse inherited from
 * BaseService. The methods hold no shared state and can be called in any order.
 */
package com.eltator.gamesdk.net.service;

import android.util.Log;

import com.eltator.gamesdk.net.model.AlipayOrderResult;
import com.eltator.gamesdk.net.model.HeepayInfo;
import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.net.HttpUtility;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.net.utilss.json.JsonUtility;
import com.eltator.gamesdk.net.utilss.reflection.ReflectionUtils;

import org.json.JSONObject;

/**
 * 支付接口
 */
public class PayService extends BaseService {

	/**
	 * 获取银联订单信息
	 *
	 * @param serverId 服务器id
	 * @param payMoney 充值金额
	 * @param uName    用户名
	 */
	public AlipayOrderResult UpmpUpload(String appId, String platform,
										String serverId, String payMoney, String uName,
										String agent_id, String mark, String orderId, String plid)
			throws Exception {
		// Milliseconds, read once, because the same value is both hashed into sign and sent as
		// time; two separate reads could differ.
		long time = System.currentTimeMillis();
		// sign is the MD5 of the app id inserted into the fixed template, followed by the time:
		// appId 7 at time 1000 hashes SIGN_PREFIX#7#SIGN_SUFFIX1000. do=unionpay picks the
		// channel, orderId is sent as ext and mark as corpsid.
		HttpCallResult result = callHttpRequestAndResponse("https://pay.gamesdk.example/api/h5/sdk.php",
				"utf8",
				"sign=" + MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", appId) + time)
						+ "&do=unionpay&appid=" + appId
						+ "&serverid=" + serverId + "&os=android" + "&paymoney="
						+ payMoney + "&username=" + uName + "&agentid=" + agent_id
						+ "&corpsid=" + mark + "&ext=" + orderId + "&placeid="
						+ plid + "&time=" + time, HttpUtility.HttpMethod.POST);
		// Runs the inherited result check before the body reaches the JSON mapper.
		transformsException(result);
		// Maps the JSON body onto the class that ReflectionUtils discovers, and the cast expects
		// the mapper to build an AlipayOrderResult.
		return (AlipayOrderResult) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(AlipayOrderResult.class),
				result.result);
	}

	/**
	 * 获取支付宝订单信息
	 *
	 * @param serverId 服务器id
	 * @param payMoney 充值金额
	 * @param uName    用户名
	 * @return 订单字符串，失败时为 null
	 */
	public String alipayUpload(String appId, String platform, String serverId,
							   String payMoney, String uName, String agent_id,
							   String mark, String orderId, String plid) throws Exception {
		Log.i("gaore", "alipayUpload--");
		long time = System.currentTimeMillis();
		// Unlike the union-pay request, orderId goes out as orderid and no corpsid is sent, so
		// mark is not used here.
		String parameter = "sign="
				+ MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", appId) + time)
				+ "&do=alipay_aop&appid=" + appId
				+ "&serverid=" + serverId + "&os=android" + "&paymoney="
				+ payMoney + "&username=" + uName + "&agentid=" + agent_id
				+ "&orderid=" + orderId + "&placeid="
				+ plid + "&time=" + time;
		Log.i("eltator", "alipayUpload--parameter : " + parameter);
		HttpCallResult result = callHttpRequestAndResponse("https://pay.gamesdk.example/api/h5/sdk.php",
				"utf8", parameter, HttpUtility.HttpMethod.POST);
		Log.i("eltator", "alipayUpload--result.result : " + result.result);
		// Only a body that begins with {"ret counts as a success payload; any other text yields
		// null instead of an exception.
		if (result != null && result.result.startsWith("{\"ret")) {
			JSONObject object = new JSONObject(result.result);
			// optString gives an empty string, not null, when orderString is absent, so callers
			// see two kinds of empty result.
			return object.optString("orderString");
		} else {
			return null;
		}
	}

    /**
     * 获取充值入口标记
     */
    public String getChargePlatformFlag(String appId, String platfrom, String uName, String agent_id, String site_id) {
        // Seconds here, while the payment calls use milliseconds.
        long time = System.currentTimeMillis() / 1000;
        // sign is the MD5 of appId, time and platform joined with no separator: appId 12, time 100
        // and platform a hash the text 12100a.
        String parameter = "sign="
                + MD5.getMD5String(appId + time + platfrom)
                + "&do=pay&appid=" + appId
                + "&platform=" + platfrom + "&time=" + time + "&uname=" + uName +
                "&agent_id=" + agent_id + "&site_id=" + site_id;
        // Reports the full request through SystemService before it is sent, and the reply after it
        // returns.
        SystemService.getInstance().upInfoToServer(getClass().toString(), "getChargePlatformFlag url : https://apisdk.gamesdk.example/state.php :parameter : " + parameter);
        HttpCallResult result = callHttpRequestAndResponse("https://apisdk.gamesdk.example/state.php",
                "utf8", parameter, HttpUtility.HttpMethod.POST);
        SystemService.getInstance().upInfoToServer(getClass().toString(), "getChargePlatformFlag result : " + result.result);
        // The raw body is returned unchecked and unparsed, so the caller interprets it.
        return result.result;
    }

	/**
	 * 获取登录入口标记
	 */
	public String getLoginPlatformFlag(String appId, String flag, String agentId, String site_id) {
		long time = System.currentTimeMillis() / 1000;
		// Same signing rule as the charge flag call, with flag hashed in the platform position and
		// also sent as platform.
		String parameter = "sign="
				+ MD5.getMD5String(appId + time + flag)
				+ "&do=login&appid=" + appId
				+ "&platform=" + flag + "&time=" + time + "&agent_id=" + agentId + "&site_id=" + site_id;
		HttpCallResult result = callHttpRequestAndResponse("https://apisdk.gamesdk.example/state.php",
				"utf8", parameter, HttpUtility.HttpMethod.POST);
		return result.result;

	}

	/**
	 * 获取支付结果
	 */
	public int getPayResult(String orderId) throws Exception {
		long time = System.currentTimeMillis();
		// The sign input is the template text as written followed by the time, with no app id
		// inserted into it.
		HttpCallResult result = callHttpRequestAndResponse("https://www.gamesdk.example/api/h5/sdk.php",
				"utf8",
				"sign=" + MD5.getMD5String("SIGN_PREFIX#%s#SIGN_SUFFIX" + time) + "&time="
						+ time + "&do=getorderresult&orderid=" + orderId,
				HttpUtility.HttpMethod.POST);
		transformsException(result);
		// The body must be a bare integer; any other text makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(result.result);
	}


	/**
	 * 获取威富通支付方式
	 */
	public String getWftPayWay(String appId) {
		long time = System.currentTimeMillis();
		// Only sign and do are sent; the app id and time are hashed into sign but not sent as
		// their own fields.
		HttpCallResult result = callHttpRequestAndResponse("https://apisdk.gamesdk.example/p_change.php",
				"utf8",
				"sign=" + MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", appId) + time)
						+ "&do=wft_wx",
				HttpUtility.HttpMethod.POST);
		return result.result;
	}

	/**
	 * 汇付宝微信支付
	 */
	public HeepayInfo heepayWechatUpload(String appId, String platform, String serverId, String payMoney, String uName, String agent_id, String mark, String orderId, String plid) throws Exception {
		long time = System.currentTimeMillis();
		// Same fields as the union-pay request, but do=sdk_heepay_wx selects this channel and the
		// reply maps to HeepayInfo.
		String parameter = "sign="
				+ MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", appId) + time)
				+ "&do=sdk_heepay_wx&appid=" + appId
				+ "&serverid=" + serverId + "&os=android" + "&paymoney="
				+ payMoney + "&username=" + uName + "&agentid=" + agent_id
				+ "&corpsid=" + mark + "&ext=" + orderId + "&placeid="
				+ plid + "&time=" + time;
		Log.i("eltator", "parameter : " + parameter);
		HttpCallResult result = callHttpRequestAndResponse("https://pay.gamesdk.example/api/h5/sdk.php",
				"utf8", parameter, HttpUtility.HttpMethod.POST);
		Log.i("eltator", "result.result : " + result.result);
		Log.i("eltator", "result.state : " + result.state);
		// The check comes after the logging, so the raw body and state are logged even when the
		// call fails.
		transformsException(result);

		return (HeepayInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(HeepayInfo.class),
				result.result);
	}

	/**
	 * 威富通微信支付
	 */
	public AlipayOrderResult wechatUpload(String appId, String platform,
										  String serverId, String payMoney, String uName,
										  String agent_id, String mark, String orderId, String plid)
			throws Exception {
		long time = System.currentTimeMillis();
		// Identical to the union-pay request except for do=wft_wx, and the reply is parsed into
		// AlipayOrderResult as well.
		String parameter = "sign="
				+ MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", appId) + time)
				+ "&do=wft_wx&appid=" + appId
				+ "&serverid=" + serverId + "&os=android" + "&paymoney="
				+ payMoney + "&username=" + uName + "&agentid=" + agent_id
				+ "&corpsid=" + mark + "&ext=" + orderId + "&placeid="
				+ plid + "&time=" + time;
		Log.i("eltator", "parameter : " + parameter);
		HttpCallResult result = callHttpRequestAndResponse("https://pay.gamesdk.example/api/h5/sdk.php",
				"utf8", parameter, HttpUtility.HttpMethod.POST);
		transformsException(result);
		return (AlipayOrderResult) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(AlipayOrderResult.class), result.result);
	}

}
