/*
 * Runs JSON or image downloads through TwHttpUtil on a pool of ten threads, then posts each result
 * back through a static Handler so the callback runs on that Handler's Looper thread.
 */
package com.eltator.gamesdk.netControl;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TwDownUtil {

	/**
	 * Type codes for down: 0 yields a String, 1 a Bitmap, and any other value a null result.
	 */
	public final static int TYPE_JSON = 0;
	public final static int TYPE_IAMGE = 1;

	/**
	 * 下载完成回调
	 */
	public static interface OnDownCompelet {
		void downCompelet(String url, Object result, int mTotlaLength, Context context);
	}

	private static ExecutorService es = Executors.newFixedThreadPool(10);

	/**
	 * 
	 * 下载方法
	 * 
	 * @param context
	 * @param url
	 * @param onDownCompelet
	 */
	public static void down(final Context context, final Handler hanlder, final int type,
			final String url, final OnDownCompelet onDownCompelet) {
		es.execute(new Runnable() {
			@Override
			public void run() {
				final Object result;// 用来接收下载的数据
				switch (type) {
				case TYPE_JSON:// json字符串
					result = TwHttpUtil.getJSON(url, hanlder, context);
					break;
				case TYPE_IAMGE:// 图片
					result = TwHttpUtil.getBitmap(url, hanlder, context);
					break;
				default:
					result = null;
					break;
				}
				// 因为回调方法中的内容不是子线程,因此使用handle将其放入主线程中执行
				handler.post(new Runnable() {
					@Override
					public void run() {
						onDownCompelet.downCompelet(url, result, TwHttpUtil.mTotalLength, context);
					}
				});
			}
		});
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that initializes this class.
	 */
	private static Handler handler = new Handler();

}
