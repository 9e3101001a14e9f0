/*
 * Logs info messages under one fixed tag.
 */
package com.eltator.gamesdk.utils;

import android.util.Log;

public class TwLogUtils {
    private static final String TAG = "eltator";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
