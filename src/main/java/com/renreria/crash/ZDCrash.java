/*
 * Lazy process-wide singleton that starts native crash capture through xCrash and saves a JSON
 * snapshot of the device's hardware, free memory and free storage to crashhardwaremsg.ini. It then
 * starts one upload task for each native tombstone already on disk. init must run before any
 * ReportTask is built, because tasks take their context from getContext, which is null until then.
 */
package com.renreria.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.renreria.crash.model.CrashMsgBean;
import com.renreria.crash.task.XReportTask;
import com.renreria.crash.util.FileIODriver;
import com.renreria.crash.util.FileIOUtils;
import com.renreria.crash.util.JsonUtils;

import java.io.File;

import xcrash.TombstoneManager;
import xcrash.XCrash;

/**
 * 崩溃收集入口：初始化 xCrash，记录设备硬件信息，并上报已有的 native 崩溃
 */
public class ZDCrash {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ZDCrash instance;

    private Context context;
    private String platform;

    private ZDCrash() {
    }

    public static ZDCrash getInstance() {
        if (null == instance) {
            synchronized (ZDCrash.class) {
                if (null == instance) {
                    instance = new ZDCrash();
                }
            }
        }
        return instance;
    }

    /**
     * @param context  上下文
     * @param platform 平台id
     */
    public void init(Context context, String platform) {
        // The application context is kept when one exists, so the singleton does not hold on to an
        // Activity. The context argument itself must not be null.
        this.context = null == context.getApplicationContext() ? context : context.getApplicationContext();
        this.platform = platform;
        //Java 崩溃由 TwMobilePlatformApplication 记录，这里只收 native 崩溃
        int code = XCrash.init(this.context, new XCrash.InitParameters()
                .disableJavaCrashHandler()
                .disableAnrCrashHandler());
        // The xCrash result code is only logged, and init continues whether or not xCrash started.
        Log.d(Logger.TAG, "xCrash init: " + code);
        writeHardwareMsg();
        // A null list means nothing is reported. Otherwise each tombstone gets its own task,
        // started through doAction.
        File[] tombstones = TombstoneManager.getNativeTombstones();
        if (null == tombstones) {
            return;
        }
        for (File tombstone : tombstones) {
            new XReportTask(tombstone.getAbsolutePath()).doAction();
        }
    }

    public Context getContext() {
        return context;
    }

    public String getPlatform() {
        return platform;
    }

    private void writeHardwareMsg() {
        CrashMsgBean msgBean = new CrashMsgBean();
        msgBean.setModel(Build.MODEL);
        msgBean.setBrand(Build.BRAND);
        msgBean.setOsVersion(Build.VERSION.RELEASE);
        // Takes the first entry of SUPPORTED_ABIS, the device's preferred ABI, or an empty string
        // when the array is empty.
        msgBean.setAbi(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        msgBean.setThreadName(Thread.currentThread().getName());
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null != activityManager) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            msgBean.setMemoryAvailable(String.valueOf(memoryInfo.availMem));
        }
        // Both figures are free bytes. External storage is measured only when mounted and counts
        // as 0 otherwise.
        msgBean.setStorageAvailable(String.valueOf(availableBytes(Environment.getDataDirectory())));
        long sdAvailable = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdAvailable = availableBytes(Environment.getExternalStorageDirectory());
        }
        msgBean.setSdAvailable(String.valueOf(sdAvailable));
        FileIODriver driver = new FileIODriver.Builder().setFileName("crashhardwaremsg.ini").build();
        FileIOUtils.getInstance().write(context, driver, JsonUtils.toJson(msgBean));
    }

    /**
     * StatFs rejects an unusable path with IllegalArgumentException, which becomes 0.
     */
    private static long availableBytes(File dir) {
        try {
            return new StatFs(dir.getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
