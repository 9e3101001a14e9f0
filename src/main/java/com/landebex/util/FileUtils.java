/*
 * Static file helpers that make sure a directory or file exists, write a string to a file as
 * UTF-8, read a whole file back as UTF-8 text, and test for a directory. I/O errors are printed
 * and turned into false or an empty string rather than thrown, and each stream is closed in
 * finally through close, which swallows its own IOException.
 */
package com.landebex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 确保目录或文件存在, 不存在则创建
     *
     * @param file
     * @param isDir
     * @return 是否存在
     */
    public static boolean checkFilePath(File file, boolean isDir) {
        if (isDir) {
            // An existing directory returns true without calling mkdirs, and mkdirs also creates
            // any missing parents. A regular file at the path makes both checks false.
            return file.isDirectory() || file.mkdirs();
        }
        File parent = file.getParentFile();
        // Parents are created first because createNewFile fails when they are missing; a path with
        // no parent skips this.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            // An existing file returns true untouched, while a directory at this path gives false.
            return file.isFile() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeData(String path, String data) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so data replaces the old content
            // instead of being appended.
            out = new FileOutputStream(path);
            out.write(data.getBytes("utf-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    public static String readFileContent(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                content.write(buffer, 0, len);
            }
            return content.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file and a read error both yield an empty string, so neither can be told
            // apart from an empty file.
            return "";
        } finally {
            close(in);
        }
    }

    public static boolean isFolderExists(String path) {
        return new File(path).isDirectory();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
