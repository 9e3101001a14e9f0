package com.eltator.gamesdk.net.http;

import android.util.Log;

import com.google.gson.Gson;

/**
 * TwHttpUtils 的回调：返回的 JSON 解析成 clazz 后在主线程交给 onNext，失败时交给 onError
 */
public abstract class CallBackAdapter<T> {
	private final Class<T> clazz;

	public CallBackAdapter(Class<T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * 请求或解析失败
	 *
	 * @param code    http 状态码（解析失败时为 555）
	 * @param message 出错信息
	 */
	protected void onError(int code, String message) {
		Log.e("TwHttpUtils", "onError " + code + " : " + message);
	}

	protected abstract void onNext(T t);

	T parse(String json) {
		return new Gson().fromJson(json, clazz);
	}
}
