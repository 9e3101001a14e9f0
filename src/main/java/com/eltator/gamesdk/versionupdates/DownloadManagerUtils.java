/*
 * Downloads an APK through the system DownloadManager, reports its progress and opens the
 * installer once it is done. startDown enqueues the request, stores its id in the shared singleton
 * and registers a completion receiver. getDownloadPercentPojo and installApk then query that same
 * id, so they return nothing until startDown has run. Only the latest download is tracked: a new
 * startDown unregisters the old receiver and replaces the id.
 */
package com.eltator.gamesdk.versionupdates;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.versionupdates.bean.DownLoadBean;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 应用内下载：用系统 DownloadManager 下载安装包，读取进度，下载完成后通过 TwFileProvider 安装
 */
public class DownloadManagerUtils {

    private static final String TAG = "DownloadManagerUtils";
    /** 与 AndroidManifest 中 TwFileProvider 的 authorities 一致 */
    public static final String AUTHORITY = "com.eltator.gamesdk.fileprovider";
    /**
     * Set on both the request and the install intent so the system routes the file to the package
     * installer.
     */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private static DownloadManagerUtils instance;

    /**
     * Context of the latest startDown; used to register and unregister the receiver and to start
     * the installer.
     */
    private Context mContext;
    private DownloadManager downloadManager;
    /**
     * Id of the latest enqueued download; -1 means none, which makes the query methods return null
     * or do nothing.
     */
    private long downloadId = -1;
    private DownloadListener downloadListener;
    private BroadcastReceiver downloadReceiver;

    /**
     * onDownloadProgress fires once from startDown right after enqueueing; onDownloadFinish fires
     * when the completion broadcast for the current id arrives.
     */
    public interface DownloadListener {
        void onDownloadFinish();

        void onDownloadProgress();
    }

    public static synchronized DownloadManagerUtils getInstance() {
        if (instance == null) {
            instance = new DownloadManagerUtils();
        }
        return instance;
    }

    /**
     * @param url  安装包地址
     * @param type 更新类型：2、3 时有下载进度弹窗，其他类型由系统通知栏显示进度，完成后可从通知栏打开安装包
     */
    public void startDown(Context context, String url, String type, DownloadListener listener) {
        // Must run before mContext is replaced, because unregistering uses the context that
        // registered the old receiver.
        unregisterReceiver();
        mContext = context;
        downloadListener = listener;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Uses the last URL path segment when it ends in .apk; for a path ending in /get it falls
        // back to the package name, such as com.game.apk.
        String fileName = Uri.parse(url).getLastPathSegment();
        if (fileName == null || !fileName.endsWith(".apk")) {
            fileName = context.getPackageName() + ".apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(APK_MIME_TYPE);
        request.setTitle(fileName);
        // For types "2" and "3" the notification shows only while running; for others it also
        // stays after completion.
        boolean withDialog = "2".equals(type) || "3".equals(type);
        request.setNotificationVisibility(withDialog ? DownloadManager.Request.VISIBILITY_VISIBLE
                : DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saved in the app-specific external Downloads folder of this context.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        // enqueue returns at once with the new id; the transfer runs in the system service.
        downloadId = downloadManager.enqueue(request);
        Log.i(TAG, "startDown id = " + downloadId + " url = " + url);

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Skips completion broadcasts carrying another id, and does nothing without a
                // listener.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == downloadId && downloadListener != null) {
                    // 完成广播可能先于下一次进度查询到达：先把最终状态交给下载弹窗
                    DownLoadBean bean = getDownloadPercentPojo();
                    if (bean != null) {
                        EventBus.getDefault().post(bean);
                    }
                    downloadListener.onDownloadFinish();
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // API 33 adds the overload that takes an exported flag; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(downloadReceiver, filter);
        }
        if (downloadListener != null) {
            // Called once, after enqueue and registration, so a progress query made from it
            // already finds the download.
            downloadListener.onDownloadProgress();
        }
    }

    /**
     * 当前下载的状态、进度和字节数，没有下载时为 null
     */
    public DownLoadBean getDownloadPercentPojo() {
        // Returns null before startDown, and below when the query has no row for the id.
        if (downloadManager == null || downloadId == -1) {
            return null;
        }
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long downloadBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Integer percent: 3,500,000 of 10,000,000 bytes gives 35; an unknown total, reported
            // as -1, gives 0.
            int progress = totalBytes > 0 ? (int) (downloadBytes * 100 / totalBytes) : 0;
            return new DownLoadBean(statusMsg(status), progress, status, downloadBytes, totalBytes);
        } finally {
            // In finally, so every path, including the early null return, releases the cursor.
            cursor.close();
        }
    }

    /**
     * Maps DownloadManager status codes to display text; STATUS_FAILED and any unknown code both
     * read as failed.
     */
    private static String statusMsg(int status) {
        switch (status) {
            case DownloadManager.STATUS_PENDING:
                return "等待下载";
            case DownloadManager.STATUS_RUNNING:
                return "正在下载";
            case DownloadManager.STATUS_PAUSED:
                return "下载暂停";
            case DownloadManager.STATUS_SUCCESSFUL:
                return "下载完成";
            default:
                return "下载失败";
        }
    }

    /**
     * 打开下载好的安装包
     */
    public void installApk() {
        // Does nothing before startDown.
        if (downloadManager == null || downloadId == -1) {
            return;
        }
        File apk = null;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // COLUMN_LOCAL_URI is a file URI whose path is the saved APK; it can be null while
                // no file exists yet.
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (localUri != null) {
                    apk = new File(Uri.parse(localUri).getPath());
                }
            }
            cursor.close();
        }
        if (apk == null) {
            Log.e(TAG, "installApk: no downloaded file for id " + downloadId);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start even when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android 7 file URIs may not be shared with other apps, so a FileProvider content
        // URI with a read grant is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        mContext.startActivity(intent);
    }

    /**
     * Does nothing when no receiver is registered; clearing the field stops a second call from
     * unregistering the same receiver again, which would throw IllegalArgumentException.
     * downloadId is kept, so installApk still works afterwards.
     */
    public void unregisterReceiver() {
        if (downloadReceiver != null) {
            mContext.unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = null;
    }
}
