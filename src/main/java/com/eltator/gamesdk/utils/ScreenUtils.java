/*
 * Screen helpers: notch detection through the window's root insets, the current orientation and
 * the status bar height from the system dimension resource.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public class ScreenUtils {

    /**
     * 是否是刘海屏（Android 9 起由窗口的 DisplayCutout 判断）
     */
    public static boolean hasNotch(Context context) {
        // Before API 28, or for a non-Activity context, returns false without checking.
        if (Build.VERSION.SDK_INT < 28 || !(context instanceof Activity)) {
            return false;
        }
        View decorView = ((Activity) context).getWindow().getDecorView();
        // getRootWindowInsets is null until the view is attached, so calls made too early report
        // no notch.
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /**
     * @return 屏幕方向：1 竖屏，2 横屏（Configuration.ORIENTATION_*）
     */
    public static int getScreenDire(Activity activity) {
        // Any orientation other than landscape, including undefined, maps to portrait (1).
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * @return 状态栏高度（像素）
     */
    public static int getStatusHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Without such a dimension, getIdentifier gives 0 and 0 is returned.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
