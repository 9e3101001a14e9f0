package com.eltator.permissioncheck;

/**
 * 权限检测用到的权限集
 */
public class Constants {

    /**
     * 游戏需要的权限
     */
    public static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.SEND_SMS",
            "android.permission.READ_SMS"
    };

    /**
     * 存储权限
     */
    public static final String[] STORAGE_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
}
