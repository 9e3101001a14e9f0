/*
 * Static queries for device hardware figures: CPU core count, hardware name, maximum CPU
 * frequency, CPU name, RAM and internal-storage sizes and screen resolution. Figures come from
 * sysfs and proc files, a spawned cat process, ActivityManager, StatFs on the data directory and
 * DisplayMetrics, and are returned mostly as strings. Memory and storage sizes all pass through
 * one divisor chosen by SDK level, so their units change across platform versions. Read failures
 * are mostly swallowed and reported as 0 or "".
 */
package com.eltator.reportbus.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class MobileInfoUtil {

    /**
     * Divisor for every memory and storage figure: 1024 up to and including Android N, 1000 above
     * it.
     */
    private static final int unit_size =
            android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N ? 1024 : 1000;

    public static int getCpuCores() {
        // 统计 /sys/devices/system/cpu/ 下 cpu0-cpu9 目录的个数
        int numCpu = 0;
        try {
            //由于系统兼容的原因，可能无法获取cpu数量，作异常处理
            numCpu = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
        } catch (Exception e) {
            //cpu核心数获取失败
        }

        return numCpu;
    }

    public static String getCpuHardWare() {
        return Build.HARDWARE;
    }

    /**
     * Reads the cpu0 max-frequency file through a cat process in 24-byte chunks, then divides by
     * 1000 and truncates. Example: "1800000\n" parses (surrounding whitespace is ignored) to
     * 1800000.0 and becomes "1800". Any failure returns "".
     */
    public static String getCpuMaxFrep() {
        String cpuFrep = "";
        try {
            String command = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
            String[] cmd = {"/system/bin/cat", command};
            ProcessBuilder processBuilder = new ProcessBuilder(cmd);
            final InputStream process = processBuilder.start().getInputStream();

            byte[] b = new byte[24];
            int count;
            while ((count = process.read(b)) != -1) {
                cpuFrep += new String(b, 0, count);
            }

            process.close();
            if (!TextUtils.isEmpty(cpuFrep)) {
                cpuFrep = String.valueOf((int) (Double.parseDouble(cpuFrep) / 1000));
            }
        } catch (Exception e) {
            cpuFrep = "";
        }
        return cpuFrep.trim();
    }

    public static String getCpuName() {

        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            // Splits only at the first colon followed by whitespace and returns the part after it;
            // for a line "Processor\t: X" this returns "X".
            String[] array = text.split(":\\s+", 2);
            return array[1];
        } catch (IOException e) {
        }

        return "";
    }

    public static String getRamAvailableMemory(Context context) {

        long result = 0;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        if (manager != null) {
            manager.getMemoryInfo(outInfo);
        }

        // If the ActivityManager is missing, outInfo keeps its default availMem of 0 and "0" is
        // returned.
        result = outInfo.availMem / unit_size;
        return String.valueOf(result);
    }

    public static String getRamTotalMemory() {
        /** ram的总大小*/
        long totalSize = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String text = br.readLine();

            // For a first line like "MemTotal:  3809076 kB", splitting on whitespace gives
            // ["MemTotal:", "3809076", "kB"]; index 1 is the kB value, which is multiplied by 1024
            // to get bytes. Any failure leaves totalSize 0, so "0" is returned.
            String[] array = text.split("\\s+");
            for (String num : array) {
            }

            //转换为byte， meminfo中是以kb, 1 kb = 1024 byte
            totalSize = Long.valueOf(array[1]) * 1024;
            br.close();
        } catch (Exception e) {
        }

        return String.valueOf(totalSize / unit_size);
    }

    public static String getRomAvailableMemory() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Uses the long-valued block count from API 18 on and the int-valued one before that.
        long availableBlocks = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();

        // Available bytes are blocks times block size, then divided by unit_size.
        return String.valueOf(availableBlocks * blockSize / unit_size);
    }

    public static String getRomTotalMemory() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        return String.valueOf(totalBlocks * blockSize / unit_size);
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Formatted as width "x" height in pixels for the current orientation, e.g. "1080x2340".
        return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
    }


    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // Accepts only names of exactly "cpu" plus one digit, so entries such as cpufreq or
            // cpu10 are excluded.
            return Pattern.matches("cpu[0-9]", file.getName());
        }
    };
}
