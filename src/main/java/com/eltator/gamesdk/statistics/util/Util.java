/*
 * Supplies device and screen values for statistics: the device id via TwPhoneBaseInfoHelper and
 * the display height in pixels.
 */
package com.eltator.gamesdk.statistics.util;

import android.content.Context;

import com.eltator.gamesdk.base.TwPhoneBaseInfoHelper;

public class Util {

    /**
     * @return 设备标识（上报用的 imei 参数）
     */
    public static String getDeviceParams(Context context) {
        return TwPhoneBaseInfoHelper.getPhoneId(context);
    }

    public static class GetScreenParams {

        /** 屏幕高度（像素） */
        public static int getHeight(Context context) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
    }
}
