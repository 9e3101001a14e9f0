/*
 * Gives static access to device and app facts that are used as report fields. Methods without a
 * Context argument read the Application that Inspector stored during initialization, and they
 * throw RuntimeException until then. The overloads that take a Context, the Build fields and the
 * memory, disk and CPU readers do not touch Inspector, so they work at any time. Most results are
 * returned as strings, and int results are turned into strings with "" concatenation.
 */
package com.eltator.reportbus;

import android.content.Context;

import com.eltator.reportbus.util.MilitaryBox;

public class DeviceParam {

    public static String getDeviceId() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        return MilitaryBox.getDeviceId(Inspector.getInspector().getApplication());
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getAppVersionCode() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        // MilitaryBox.getAppVersionCode returns a number, and prefixing "" turns it into its
        // decimal string.
        return "" + MilitaryBox.getAppVersionCode(Inspector.getInspector().getApplication());
    }

    public static String getAppVersionCode(Context context) {
        return "" + MilitaryBox.getAppVersionCode(context);
    }

    public static String getAppVersionName() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        return MilitaryBox.getAppVersionName(Inspector.getInspector().getApplication());
    }

    public static String getAppVersionName(Context context) {
        return MilitaryBox.getAppVersionName(context);
    }

    public static String getResolution() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        return MilitaryBox.getScreenResolution(Inspector.getInspector().getApplication());
    }

    public static String getResolution(Context context) {
        return MilitaryBox.getScreenResolution(context);
    }

    public static String getOs() {
        return "android";
    }

    public static String getUUID() {
        // Joins the Android id and the device id with "-", for example "abc-123". Both parts
        // require initialization, so this method throws before init.
        return getAndroidId() + "-" + getDeviceId();
    }

    public static String getAndroidId() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        return MilitaryBox.getAndroid(Inspector.getInspector().getApplication());
    }

    public static String getRemainMemory() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        return MilitaryBox.getRamAvailableMemory(Inspector.getInspector().getApplication());
    }

    /**
     * The ROM and total RAM readers take no Context and skip the initialization check, unlike
     * getRemainMemory.
     */
    public static String getRemainDiskSize() {
        return MilitaryBox.getRomAvailableMemory();
    }

    public static String getDiskSize() {
        return MilitaryBox.getRomTotalMemory();
    }

    public static String getMemoy() {
        return MilitaryBox.getRamTotalMemory();
    }

    public static String getNetWordType() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        return "" + MilitaryBox.getNetWordType(Inspector.getInspector().getApplication());
    }

    public static String getNetWorkType(Context context) {
        return "" + MilitaryBox.getNetWordType(context);
    }

    /**
     * This is the only numeric result here; the core count is not converted to a string.
     */
    public static int getCpuCount() {
        return MilitaryBox.getCpuCores();
    }

    public static String getCpuHardWare() {
        return MilitaryBox.getCpuHardWare();
    }

    public static String getCpuMaxFrequency() {
        return MilitaryBox.getCpuMaxFrep();
    }
}
