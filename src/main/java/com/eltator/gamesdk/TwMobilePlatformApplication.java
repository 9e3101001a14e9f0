/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * handler. Construction also clears a log folder on external storage and creates an empty
 * timestamped log file there. When an uncaught throwable arrives, it writes a crash file into the
 * external root folder: a full logcat dump followed by the stack trace. It then passes the
 * throwable on to the previous handler, or starts the log upload if there was none. A separate
 * helper checks free space on external storage.
 */
package com.eltator.gamesdk;

import android.app.Application;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.base.TwPhoneBaseInfoHelper;
import com.eltator.gamesdk.log.TwUploadLog;
import com.eltator.gamesdk.net.status.TwBaseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TwMobilePlatformApplication extends Application implements Thread.UncaughtExceptionHandler {
    private static TwMobilePlatformApplication app;

    private static final boolean DEBUG = false;
    private static final String TAG = "EltaTor.App";

    /**
     * The first call constructs the instance, which is when the handler gets registered; every
     * later call returns that same static instance.
     */
    public static TwMobilePlatformApplication getApp() {
        if (null == app) {
            app = new TwMobilePlatformApplication();
        }
        return app;
    }

    /**
     * Kept so crashes still reach whatever handler was installed before this one.
     */
    private Thread.UncaughtExceptionHandler originalHandler;

    private TwMobilePlatformApplication() {
        // The current default must be read before replacing it; otherwise this object would
        // capture itself and forward each crash back to itself.
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        try {
            // The log folder's path goes to deleteSubFile before the new file is created. If the
            // root is null (no storage directory, or mkdirs failed), getPath throws and the catch
            // below logs it.
            CommonFunctionUtils.deleteSubFile(getLogExternalRoot().getPath());
            File root = getLogExternalRoot();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS", Locale.getDefault());
            String time = sdf.format(new Date());
            // The file name is "tw" plus year-month-day_hour.minute.second.millis in the device
            // locale, plus ".log".
            File file = new File(root, "tw" + time + ".log");
            FileOutputStream fos = new FileOutputStream(file);
            PrintStream ps = new PrintStream(fos);
            // The stream is closed at once, so the file is left empty.
            ps.close();
        } catch (Exception e) {
            Log.e(TAG, "Can not initialize log output", e);
        }
    }

    /**
     * Returns the app folder under external storage and creates it if needed, or null when the
     * folder is absent and mkdirs fails.
     */
    private File getExternalRoot() {
        File root = Environment.getExternalStorageDirectory();
        if (null != root) {
            root = new File(root, "com.eltator.mobile");
            if (!root.exists()) {
                if (!root.mkdirs()) {
                    root = null;
                }
            }
        }
        return root;
    }

    private File getLogExternalRoot() {
        File root = Environment.getExternalStorageDirectory();
        if (null != root) {
            root = new File(root, "com.eltator.mobile" + File.separator + "log");
            if (!root.exists()) {
                if (!root.mkdirs()) {
                    root = null;
                }
            }
        }
        return root;
    }

    /**
     * Runs logcat with -d (dump the buffer and exit), -v long (multi-line entries with headers)
     * and *:V (every tag at verbose). Each line is copied into pw with the platform line
     * separator. An IOException stops the dump silently, so the caller still writes the stack
     * trace.
     */
    private void logcat(PrintWriter pw) {
        try {
            final ArrayList<String> cmdline = new ArrayList<String>();
            cmdline.add("logcat");

            cmdline.add("-d");
            cmdline.add("-v");
            cmdline.add("long");

            cmdline.add("*:V");

            final Process process = Runtime.getRuntime().exec(cmdline.toArray(new String[cmdline.size()]));
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            final String newLineString = System.getProperty("line.separator");
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                pw.append(line);
                pw.append(newLineString);
            }
            bufferedReader.close();
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * True only when storage is mounted and l is strictly below the free bytes. For example, a
     * 4096-byte block with 1000 free blocks gives 4,096,000, so l = 4,096,000 returns false.
     */
    public boolean isExternalStorageEnough(long l) {
        boolean isEnough = false;
        // 如果存在SD卡
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // 获取单个数据block的大小(Byte)
            long blockSize = sf.getBlockSize();
            // 空闲的数据block的数量
            long freeBlocks = sf.getAvailableBlocks();
            // SD卡空闲大小是否足够
            if (l < freeBlocks * blockSize) {
                isEnough = true;
            }
        }
        return isEnough;
    }

    /**
     * The crash file is named "crash_", device id, "_", timestamp, ".html" and holds the logcat
     * dump first, then the stack trace. The finally block forwards the throwable even when writing
     * fails.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File root = getExternalRoot();
            String deviceId = TwPhoneBaseInfoHelper.getPhoneId(TwBaseInfo.gContext);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS", Locale.CHINA);
            String time = sdf.format(new Date());
            File file = new File(root, "crash_" + deviceId + "_" + time + ".html");
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            logcat(pw);
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            // crash file could not be written; still hand the exception on below
        } finally {
            if (null != originalHandler) {
                originalHandler.uncaughtException(thread, ex);
            } else {
                // Runs only when no handler existed before this one was installed.
                TwUploadLog.uploadLogFile();
            }
        }
    }

}
