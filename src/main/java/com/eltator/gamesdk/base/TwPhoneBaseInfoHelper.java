/*
 * Returns a device identifier string that is never null: the telephony device id where it can be
 * read, otherwise the secure ANDROID_ID.
 */
package com.eltator.gamesdk.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class TwPhoneBaseInfoHelper {

    /**
     * @return 设备标识：能读到时为 IMEI（Android 10 以下且有权限），否则为 ANDROID_ID，都没有时为 ""
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getPhoneId(Context context) {
        String id = null;
        // From API 29 the device id is not available to ordinary apps, so the telephony path is
        // tried only below 29, and only with READ_PHONE_STATE granted.
        if (Build.VERSION.SDK_INT < 29 && context.checkCallingOrSelfPermission(
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                id = tm == null ? null : tm.getDeviceId();
            } catch (SecurityException e) {
                id = null;
            }
        }
        // An empty device id falls back the same way as a null one.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
