/*
 * Pairs an integer tag with a callback listener in one holder.
 */
package com.eltator.gamesdk.widget;

/**
 * 带tag的回调
 *
 */
public class TwCallback {

	/** 回调的标识 */
	public int mTag;
	/** 回调监听 */
	public TwCallbackListener<?> mCallbackListener;

	public TwCallback(int tag, TwCallbackListener<?> callbackListener) {
		mTag = tag;
		mCallbackListener = callbackListener;
	}
}
