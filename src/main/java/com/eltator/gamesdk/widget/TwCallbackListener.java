package com.eltator.gamesdk.widget;

/**
 * 回调监听,由TwFrameInnerView按tag保存
 *
 * @param <T> 回调的数据类型
 */
public interface TwCallbackListener<T> {

	/** 释放回调(被替换、删除或界面消失时) */
	void destroy();
}
