/*
 * Builds form POST requests and runs them off the main thread: PostBuilder collects ordered
 * parameters, build encodes them into a body, and RequestCall.execute sends that body through
 * HttpUtility on a cached thread pool. The parsed reply or the error is posted to the main thread
 * through one shared Handler, so callbacks may touch views.
 */
package com.eltator.gamesdk.net.http;

import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.net.HttpUtility;
import com.eltator.gamesdk.net.service.BaseService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 表单 POST 请求：在工作线程经 HttpUtility 发送，结果在主线程回调
 * <pre>
 * TwHttpUtils.getInstance().postBASE_URL().addDo("xxx").addParams(k, v).build().execute(callBackAdapter);
 * </pre>
 */
public class TwHttpUtils {
	private static TwHttpUtils sInstance;

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized TwHttpUtils getInstance() {
		if (sInstance == null) {
			sInstance = new TwHttpUtils();
		}
		return sInstance;
	}

	public PostBuilder post() {
		return new PostBuilder();
	}

	/**
	 * 发往 SDK 接口（BaseService.BASE_URL）
	 */
	public PostBuilder postBASE_URL() {
		return post().url(BaseService.BASE_URL);
	}

	public class PostBuilder {
		private String url;
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		public PostBuilder url(String url) {
			this.url = url;
			return this;
		}

		/** 接口名，即参数 do */
		public PostBuilder addDo(String doValue) {
			return addParams("do", doValue);
		}

		public PostBuilder addParams(String key, String value) {
			// A null value is sent as an empty string; a repeated key replaces the earlier value
			// but keeps that key's first position.
			params.put(key, value == null ? "" : value);
			return this;
		}

		public RequestCall build() {
			StringBuilder body = new StringBuilder();
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// Keys and values are UTF-8 form-encoded and joined with &; for example, do=a
					// b and k=x&y give do=a+b&k=x%26y.
					body.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "utf-8"));
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			return new RequestCall(url, body.toString());
		}
	}

	public class RequestCall {
		private final String url;
		private final String params;

		RequestCall(String url, String params) {
			this.url = url;
			this.params = params;
		}

		/**
		 * 只发送，不关心结果
		 */
		public void execute() {
			// With no callback the request still runs and its result is dropped.
			execute(null);
		}

		public <T> void execute(final CallBackAdapter<T> callBack) {
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					HttpUtility httpUtility = new HttpUtility();
					final HttpCallResult result = httpUtility.callHttpRequestAndResponse(url, "utf8", params,
							HttpUtility.HttpMethod.POST);
					if (callBack == null) {
						return;
					}
					// A failed call goes to onError with its state code and HttpUtility's message;
					// a parse exception or a null parse result goes to onError with
					// CALLRESULT_SERVER_ERROR, so onNext only ever receives a non-null object.
					if (result.state != HttpUtility.CALLRESULT_OK) {
						postError(callBack, result.state, httpUtility.getErrMsg(result));
						return;
					}
					final T data;
					try {
						data = callBack.parse(result.result);
					} catch (RuntimeException e) {
						postError(callBack, HttpUtility.CALLRESULT_SERVER_ERROR, "解析数据出错，" + e.getMessage());
						return;
					}
					if (data == null) {
						postError(callBack, HttpUtility.CALLRESULT_SERVER_ERROR, "服务器没有返回数据");
						return;
					}
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onNext(data);
						}
					});
				}
			});
		}

		private void postError(final CallBackAdapter<?> callBack, final int code, final String message) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onError(code, message);
				}
			});
		}
	}
}
