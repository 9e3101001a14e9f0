/*
 * Reads device facts from Build and a short network type label from ConnectivityManager.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class SystemUtil {

    /** 系统版本，如 9 */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 手机型号 */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** 手机品牌 */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * @return 当前网络类型：WIFI，移动网络的制式（如 LTE），无网络时为 NONE
     */
    public static String getNetwordType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Every other connected type falls through to the mobile-style labelling below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        String subtype = info.getSubtypeName();
        // Uses the subtype name, for example LTE; when the subtype is empty, the type name such as
        // MOBILE is used.
        return subtype == null || subtype.isEmpty() ? info.getTypeName() : subtype;
    }
}
