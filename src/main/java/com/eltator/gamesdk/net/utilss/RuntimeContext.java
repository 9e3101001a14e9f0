/*
 * Writes debug messages to the Android log at debug level.
 */
package com.eltator.gamesdk.net.utilss;

import android.util.Log;

/**
 * 运行时的调试输出
 */
public class RuntimeContext {

	public static void writeDebugMsg(String tag, String msg) {
		Log.d(tag, msg);
	}
}
