/*
 * Holds the log tag shared by the crash module's Log calls.
 */
package com.renreria.crash;

/**
 * 崩溃模块的日志标签
 */
public class Logger {
    public static final String TAG = "ZDCrash";
}
