/*
 * Reads and overwrites a whole UTF-8 text file in the app's files directory, found by joining
 * Context.getFilesDir() with the name a FileIODriver carries. One shared instance serves all
 * callers, and both methods synchronize on it, so through this class a read and a write never
 * overlap. Failures are logged under Logger.TAG and reported as null or false rather than thrown.
 */
package com.renreria.crash.util;

import android.content.Context;
import android.util.Log;

import com.renreria.crash.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读写应用私有目录下的文件
 */
public class FileIOUtils {

    private static final FileIOUtils INSTANCE = new FileIOUtils();

    private FileIOUtils() {
    }

    public static FileIOUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 读取文件内容，文件不存在或读取失败返回 null
     */
    public synchronized String read(Context context, FileIODriver driver) {
        File file = new File(context.getFilesDir(), driver.getFileName());
        // A missing path or a directory gives null without opening a stream.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // Loops because one read may return fewer bytes than asked; if the file shrinks
            // meanwhile, -1 ends the loop and only the bytes actually read are decoded.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(Logger.TAG, "read " + file + " failed", e);
            return null;
        }
    }

    /**
     * 覆盖写入文件内容
     */
    public synchronized boolean write(Context context, FileIODriver driver, String content) {
        File file = new File(context.getFilesDir(), driver.getFileName());
        // FileOutputStream without append truncates an existing file or creates a new one, so the
        // content replaces what was there.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(Logger.TAG, "write " + file + " failed", e);
            return false;
        }
    }
}
