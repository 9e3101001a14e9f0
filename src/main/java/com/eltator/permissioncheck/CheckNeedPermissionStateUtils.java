/*
 * Checks runtime permissions against the arrays in Constants. Three boolean methods report whether
 * any permission in PERMISSIONS or STORAGE_PERMISSIONS is not yet granted. getNeedPermissionMsg
 * builds a prompt that names each missing entry of PERMISSIONS through seletPermissionMsg. Every
 * check calls ContextCompat.checkSelfPermission, so each call reads the current grant state and
 * the class keeps no state of its own.
 */
package com.eltator.permissioncheck;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class CheckNeedPermissionStateUtils {

    /**
     * 检查用户是否需要授权
     *
     * @param activity
     * @return true  需要      false 不需要
     */

    public static boolean checkNeedCheckPermissionState(Activity activity) {
        // Starts false, so an empty PERMISSIONS array returns false; the loop breaks at the first
        // permission not granted, because one is enough to answer true.
        boolean needPermission = false;
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, Constants.PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                needPermission = true;
                break;
            }
        }
        return needPermission;
    }


    /**
     * 检查用户是否需要授权
     *
     * @param activity
     * @return true  需要      false 不需要
     */

    public static boolean checkNeedPermissionState(Activity activity) {
        // Same loop over the same array as checkNeedCheckPermissionState, so both return the same
        // answer for the same activity.
        boolean needPermission = false;
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, Constants.PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                needPermission = true;
                break;
            }
        }
        return needPermission;
    }

    /**
     * 检查用户是否需要存储权限
     *
     * @param context
     * @return true  需要      false 不需要
     */

    public static boolean checkNeedStoragePermissionState(Context context) {
        // Takes any Context rather than an Activity, since checkSelfPermission needs only a
        // context.
        boolean needStoragePermission = false;
        for (int i = 0; i < Constants.STORAGE_PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(context, Constants.STORAGE_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                needStoragePermission = true;
                break;
            }
        }
        return needStoragePermission;
    }

    /**
     * 获取缺失权限描述
     *
     * @param activity
     * @return 缺失权限的提示文字
     */

    public static String getNeedPermissionMsg(Activity activity) {
        String needPermission = "当前游戏缺少以下必要权限:";
        // Unlike the boolean checks, this loop never breaks, so each missing permission adds its
        // own line; e.g. with two missing the text is the header, two name lines, then the closing
        // request.
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, Constants.PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                // A permission unknown to seletPermissionMsg still adds a newline, which leaves an
                // empty line in the text.
                needPermission = needPermission + "\n" + seletPermissionMsg(Constants.PERMISSIONS[i]);
            }
        }
        needPermission = needPermission + "\n请您允许所需要的权限才能正常游戏，请点击【确定】按钮进行权限授权";
        return needPermission;
    }

    /**
     * 选择权限描述信息
     *
     * @param s
     * @return 权限描述，未知权限返回空字符串
     */

    public static String seletPermissionMsg(String s) {
        String msg = "";
        // Matches the exact permission string; any other value falls through and returns the empty
        // string set above, and a null argument throws NullPointerException as a switch on a
        // String does.
        switch (s) {
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                msg = "写入储存卡权限";
                break;
            case "android.permission.READ_EXTERNAL_STORAGE":
                msg = "读取储存卡权限";
                break;
            case "android.permission.READ_PHONE_STATE":
                msg = "获取手机信息权限";
                break;
            case "android.permission.SEND_SMS":
                msg = "发送手机短信权限";
                break;
            case "android.permission.READ_SMS":
                msg = "读取手机短信权限";
                break;
        }
        return msg;
    }
}
