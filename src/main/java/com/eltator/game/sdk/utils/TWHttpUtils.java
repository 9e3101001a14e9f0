/*
 * Reads typed values from the app's manifest meta-data. Both public getters load the bundle
 * through getMetaData, and they fall back to false or 0 when the package lookup fails, the bundle
 * is missing or the key is absent.
 */
package com.eltator.game.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取应用的 meta-data
 */
public class TWHttpUtils {

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is treated as having no meta-data.
            return null;
        }
    }

    /** @return meta-data 中 key 的布尔值，没有时为 false */
    public static boolean getBooleanFromMateData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return metaData != null && metaData.getBoolean(key, false);
    }

    /** @return meta-data 中 key 的整数值，没有时为 0 */
    public static int getIntFromMateData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Bundle.getInt also returns the default 0 when the value under key is not an int.
        return metaData == null ? 0 : metaData.getInt(key, 0);
    }
}
