/*
 * Sends SDK log files to UPLOAD_URL: uploadLogFile starts one background thread that uploads the
 * files of the com.eltator.mobile folder on external storage, then those of its log subfolder.
 * Each file goes as its own form POST, and a failure is only logged, so the remaining files are
 * still tried. Files are left in place after sending.
 */
package com.eltator.gamesdk.log;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 上传 SDK 的日志目录（com.eltator.mobile，含崩溃文件和 log 子目录）中的文件
 */
public class TwUploadLog {

    private static final String TAG = "EltaTor.UploadLog";
    public static final String UPLOAD_URL = "https://report.game-sdk.example/api/upload_log.php";

    /**
     * 在后台线程逐个上传日志文件
     */
    public static void uploadLogFile() {
        final File root = new File(Environment.getExternalStorageDirectory(), "com.eltator.mobile");
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(root);
                upload(new File(root, "log"));
            }
        }, "TwUploadLog").start();
    }

    private static void upload(File dir) {
        // listFiles returns null when the folder is missing or is not a folder, which ends this
        // pass; only direct children are sent, so the log subfolder is skipped here and handled by
        // the second call.
        File[] files = dir.listFiles();
        if (null == files) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.length() > 0) {
                uploadFile(file);
            }
        }
    }

    private static void uploadFile(File file) {
        HttpURLConnection connection = null;
        try {
            // The whole file is read into memory as UTF-8 and both fields are form-encoded; for
            // example, a name of crash 1.txt becomes filename=crash+1.txt.
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            byte[] body = ("filename=" + URLEncoder.encode(file.getName(), "utf-8")
                    + "&content=" + URLEncoder.encode(content, "utf-8")).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // Fixed-length streaming needs the exact byte count, which is why the body is turned
            // into bytes before connecting.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // getInputStream throws for an error status, so such a reply lands in the catch and is
            // logged as a failure.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    answer.write(buffer, 0, n);
                }
            }
            Log.i(TAG, "upload " + file.getName() + ": " + answer.toString("utf-8"));
        } catch (Exception e) {
            Log.w(TAG, "upload " + file.getName() + " failed: " + e);
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }
}
