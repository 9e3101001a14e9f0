/*
 * Small helpers: resource-id lookup by name, screen size, saved integer lookup and dp-to-pixel
 * conversion.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.content.Context;

import com.eltator.gamesdk.net.status.TwBaseInfo;

public class TwUtils {

    /**
     * 按类型与名称查找 TwBaseInfo.gContext 包中的资源 id
     *
     * @param type 资源类型，如 layout、id、drawable
     * @param name 资源名称
     */
    public static int addRInfo(String type, String name) {
        // Needs TwBaseInfo.gContext set first; getIdentifier returns 0 when the resource is
        // missing.
        return TwBaseInfo.gContext.getResources().getIdentifier(name, type, TwBaseInfo.gContext.getPackageName());
    }

    public static int addRInfo(Activity activity, String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return SPUtils 中 key 保存的整数，没有时为 0
     */
    public static int getIntKeyForValue(Context context, String key) {
        // The Integer default selects getInt, so a key saved with another type throws
        // ClassCastException.
        return (Integer) SPUtils.get(context, key, 0);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncation to round: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
