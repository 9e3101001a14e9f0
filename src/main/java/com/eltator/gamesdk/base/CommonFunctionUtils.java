/*
 * Static helpers over the app's package info and manifest meta-data, plus a recursive folder
 * cleaner. The meta-data helpers return "" instead of null, so their results can go straight into
 * request parameters.
 */
package com.eltator.gamesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.io.File;

public class CommonFunctionUtils {

    /**
     * @return 应用的版本名，取不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be absent from the manifest, hence the null check.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return 系统的 API 版本
     */
    public static int getAPIVersion(Activity activity) {
        return Build.VERSION.SDK_INT;
    }

    /** 推广站点 id：meta-data ELTATOR_SITEID，没有时为 "" */
    public static String getSiteId(Context context) {
        return getMetaData(context, "ELTATOR_SITEID");
    }

    /** 推广渠道 id：meta-data ELTATOR_AGENTID，没有时为 "" */
    public static String getAgentId(Context context) {
        return getMetaData(context, "ELTATOR_AGENTID");
    }

    /**
     * @return 应用 meta-data 中 key 的值（数字也转成文本），没有时为 ""
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Uses the untyped get, so an int meta-data value such as 1001 comes back as "1001"
            // instead of being dropped.
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 删除目录下的所有文件与子目录，保留目录本身
     */
    public static void deleteSubFile(String path) {
        // null when path is not a directory or cannot be read; nothing is then deleted.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are emptied first because File.delete cannot remove a non-empty
                // directory.
                deleteSubFile(file.getPath());
            }
            // The delete result is ignored, so a file that cannot be removed stays without any
            // error.
            file.delete();
        }
    }
}
