/*
 * String-keyed map of arbitrary values passed between screens.
 */
package com.eltator.gamesdk.widget;

import java.util.HashMap;

/**
 * 界面间传递的信息(键值集合)
 *
 */
public class TwTransferInfo extends HashMap<String, Object> {

	/** 清空传递的信息 */
	public void clearMap() {
		clear();
	}
}
