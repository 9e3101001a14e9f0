/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag. The tag-taking
 * overloads only prefix "tag: " to the text and delegate, so their output still appears under the
 * shared tag.
 */
package com.eltator.reportbus.util;

import android.util.Log;

public final class Logger {

    private static String TAG = "ReportBus";
    /**
     * Gates d(String) and e(String) only; the other methods log regardless of this flag.
     */
    public static boolean DEBUG;

    public static void i(String info){
        // Appending "" turns a null message into the text "null" instead of passing null to Log.
        Log.i(TAG, info + "");
    }

    public static void e(String error,Throwable thro){
        Log.e(TAG, error + "", thro);
    }

    public static void w(String error,Throwable thro){
        Log.w(TAG, error + "", thro);
    }

    public static void d(String debug){
        if(DEBUG){
            Log.d(TAG,debug + "");
        }
    }

    public static void e(String error){
        if(DEBUG) {
            Log.e(TAG, error + "");
        }

    }

    public static void e(Throwable thro){
        Log.e(TAG, "Something Wrong!", thro);
    }

    public static void i(String tag, String info){
        i(tag + ": " + info);
    }

    public static void w(String warn){
        // The cast picks w(String, Throwable) rather than w(String, Object), which would add a ":
        // null" suffix.
        w(warn, (Throwable) null);
    }

    /**
     * (tag, message); the message is an Object so that w(text, null) still means w(String, Throwable)
     */
    public static void w(String tag, Object warn){
        // Explicit cast to Throwable keeps this call from recursing into itself.
        w(tag + ": " + warn, (Throwable) null);
    }

    public static void e(String tag, String error){
        e(tag + ": " + error);
    }

}
