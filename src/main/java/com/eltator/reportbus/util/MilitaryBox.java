/*
 * Static helpers for a reporting client: argument checks, MD5 hex hashing, app version lookup,
 * device and network identification, URL query building and permission checks, added on top of the
 * hardware queries it inherits. The MD5 digest is one shared static instance, so hashing is
 * synchronized. The device-id path depends on the permission helpers: it only reads the IMEI when
 * READ_PHONE_STATE is granted and the SDK rules allow it. Failures are mostly caught and turned
 * into defaults (0, "" or false) rather than thrown.
 */
package com.eltator.reportbus.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MilitaryBox extends MobileInfoUtil {

    /**
     * Shared by all callers of getMD5String; stays null if the platform has no MD5 provider, in
     * which case hashing returns the input unchanged.
     */
    private static MessageDigest messagedigest = null;

    static {
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Converts a non-negative duration to whole milliseconds that fit an int. Example: 1500
     * MICROSECONDS becomes 1 ms; 500 MICROSECONDS rounds to 0 ms and is rejected as too small
     * because the requested duration was positive; a duration of 0 is allowed and returns 0.
     */
    public static int checkDuration(String name, long duration, TimeUnit unit) {
        if (duration < 0L) {
            throw new IllegalArgumentException(name + " < 0");
        }
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }

        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(name + " too large.");
        }
        if (millis == 0 && duration > 0) {
            throw new IllegalArgumentException(name + " too small.");
        }
        return (int) millis;
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static String getAndroid(Context ctx) {
        return Settings.System.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns 0 when the package cannot be looked up.
     */
    public static int getAppVersionCode(Context ctx){
        PackageManager pm = ctx.getPackageManager();
        int verCode = 0;
        try {
            PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
            verCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    public static String getAppVersionName(Context ctx){
        PackageManager pm = ctx.getPackageManager();
        // $Revision: df3d962eabe7 $ 版本下占位
        String verName = "$Revision: df3d962eabe7 $";
        try {
            PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context ctx){
        String imei = "";
        // Both the running SDK and the app's target must be 29 or higher for this early exit; if
        // either is below 29 the code goes on to the permission check.
        if (Build.VERSION.SDK_INT >= 29 && ctx.getApplicationInfo().targetSdkVersion >= 29) {
            //targetSDK >= 29 上禁止访问imei
            return "";
        }
        // Checks the runtime grant, not only the manifest, so a denied READ_PHONE_STATE yields ""
        // plus a logged warning.
        if(isPermissionGroupRequested(ctx, PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null){
                imei = tm.getDeviceId();
            }
        }

        return imei;
    }

    /**
     * Synchronized because update and digest share the static MessageDigest; digest() also resets
     * it so the next call starts clean.
     */
    public static synchronized String getMD5String(String key) {
        if (messagedigest == null) {
            return key;
        }
        messagedigest.update(key.getBytes());
        byte[] bytes = messagedigest.digest();
        StringBuilder builder = new StringBuilder(2 * bytes.length);

        char[] hexDigits = "0123456789abcdef".toCharArray();
        for (byte byt : bytes) {
            // Each byte yields two lowercase hex digits, high nibble first. Example: byte 0xAA
            // gives (0xAA & 240) >> 4 = 10 and 0xAA & 15 = 10, appending "aa".
            char high = hexDigits[(byt & 240) >> 4];
            char low = hexDigits[byt & 15];
            builder.append(high);
            builder.append(low);
        }
        return builder.toString();
    }

    /**
     * Returns 4 when the active network is Wi-Fi; otherwise maps the SIM operator code to 3, 2 or
     * 1, and returns 0 for any other code, a null operator or no TelephonyManager.
     */
    public static int getNetWordType(Context context) {
        if (isWifi(context)) {
            return 4;
        }
        int netWorkType = 0;
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String operator = telephonyManager.getSimOperator();

            if (operator == null) {
                return 0;
            }

            if (operator.equals("46000") || operator.equals("46002")
                    || operator.equals("46007")) {
                netWorkType = 3;// "中国移动";
            } else if (operator.equals("46001")) {
                netWorkType = 2;// "中国联通";
            } else if (operator.equals("46003")) {
                netWorkType = 1;// "中国电信";
            }
        }
        return netWorkType;
    }

    /**
     * Builds key=value pairs joined by '&' in the map's iteration order; values are URL-encoded as
     * UTF-8 and null values become empty, while keys are appended raw. Example: {a="x y", b=null}
     * gives "a=x+y&b=" in some order.
     */
    public static String getParams(@NonNull HashMap<String, String> params){
        StringBuilder builder = new StringBuilder();

        try{
            for(Map.Entry<String,String> entry: params.entrySet()){
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "utf-8"));
                builder.append("&");
            }

            // Strips the trailing '&'. For an empty map this throws, the catch logs it and the
            // method returns "".
            builder.deleteCharAt(builder.length()-1);
        }catch (Exception e) {
            Logger.e(e.getMessage());
        }

        String param = builder.toString();

        Logger.d("http params: " + param);
        return param;
    }

    public static boolean isNetWorkAvailable(Context context) {
        boolean netState = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
            // Only counts a network as available when an active network exists and reports itself
            // available; a missing ConnectivityManager also yields false.
            if (networkinfo != null && networkinfo.isAvailable()) {
                netState = true;
            }
        }
        return netState;

    }

    public static final String[] STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    public static final String[] INTERNET = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE"
    };
    /**
     * READ_PHONE_STATE alone; private because only the device-id and permission checks use it.
     */
    private static final String[] PHONE_STATE =  new String[] {
            "android.permission.READ_PHONE_STATE"
    };
    private static final String[] REQUIRED =  new String[] {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE"
    };

    /**
     * Checks the manifest's declared permissions, not runtime grants. READ_PHONE_STATE is required
     * only when both the running SDK and the target SDK are below 29; otherwise just the three
     * network permissions. Logs the full required list and returns false when any is missing, and
     * also returns false on any thrown error.
     */
    public static boolean isPermissionGroupRequested(Context context){
        try{
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissionList = null;
            if (pi != null) {
                permissionList = pi.requestedPermissions;
            }

            String[] required = null;
            if (Build.VERSION.SDK_INT >= 29 || context.getApplicationInfo().targetSdkVersion >= 29){
                required = REQUIRED;
            } else {
                // Concatenates PHONE_STATE then REQUIRED into one four-entry array.
                required = new String[PHONE_STATE.length+REQUIRED.length];
                System.arraycopy(PHONE_STATE,0,required,0,PHONE_STATE.length);
                System.arraycopy(REQUIRED,0,required,PHONE_STATE.length,REQUIRED.length);
            }

            boolean result = false;
            // No declared permissions at all leaves result false.
            if (permissionList != null && permissionList.length > 0) {
                List<String> permissions = Arrays.asList(permissionList);
                List<String> requiredPermissions = Arrays.asList(required);
                result = permissions.containsAll(requiredPermissions);
            }

            if (!result) {
                StringBuilder permissionStrBuilder = new StringBuilder();
                for (String permission : required) {
                    permissionStrBuilder.append(" ").append(permission).append(" ");
                }
                Logger.e(permissionStrBuilder.toString() + "are required!");
            }

            return result;
        }catch (Throwable throwable){
            Logger.e(throwable);
            return false;
        }
    }

    /**
     * Checks runtime grants in array order and stops at the first denied one, logging a warning
     * and returning false; an empty array returns true.
     */
    public static boolean isPermissionGroupRequested(Context context, String[] permission){
        for(String p : permission){
            int check = context.checkCallingOrSelfPermission(p);
            if(check == PackageManager.PERMISSION_DENIED){
                String err;
                // Picks the version-specific message only for READ_PHONE_STATE when both SDK and
                // target lie in 23 to 28 inclusive; every other denial gets the manifest message.
                if (p.equals(PHONE_STATE[0])
                        && (Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= 23)
                        && (Build.VERSION.SDK_INT < 29 && context.getApplicationInfo().targetSdkVersion < 29)){
                    err = String.format("%s is required between android 26-29, not include 29",p);
                } else {
                    err = String.format("%s is required in AndroidManifest.xml",p);
                }
                // The null argument resolves to w(String, Throwable), so the warning is logged
                // without a stack trace.
                Logger.w(err, null);
                return false;
            }
        }

        return true;
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
        // Uses the legacy NetworkInfo type; no active network counts as not Wi-Fi.
        return (networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
