/*
 * Caches one per-package folder path on external storage.
 */
package com.eltator.mobile.util;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

public final class FileUtil {
    private static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getPath();

    private static String PACKAGE_DIR;

    public static String getPackageDiar(Activity context) {
        if (TextUtils.isEmpty(PACKAGE_DIR)) {
            // Computed once from the external-storage root plus the package name and a trailing
            // slash; later calls reuse it, whatever Activity is passed.
            PACKAGE_DIR = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/";
            return PACKAGE_DIR;
        }
        return PACKAGE_DIR;
    }
}
