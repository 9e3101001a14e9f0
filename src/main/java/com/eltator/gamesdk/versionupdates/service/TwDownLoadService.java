package com.eltator.gamesdk.versionupdates.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.versionupdates.DownloadChangeObserver;
import com.eltator.gamesdk.versionupdates.DownloadManagerUtils;
import com.eltator.gamesdk.versionupdates.bean.DownLoadBean;
import de.greenrobot.event.EventBus;

public class TwDownLoadService extends Service {


    private DownloadChangeObserver downloadObserver;
    private String downloadUrl;
    private String downloadType;

    /**
     * Any previous observer is finished and unregistered before a new one is registered, so
     * repeated start commands leave at most one observer attached.
     */
    private void initDownloadChangeObserver() {
        if (downloadObserver != null) {
            downloadObserver.onDownloadFinish();
        }
        unregisterContentObserver();
        downloadObserver = new DownloadChangeObserver(downLoadHandler);
        if (downloadObserver != null) {
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false, downloadObserver);
        }
    }

    /**
     * 监听下载进度
     */
    @SuppressLint("HandlerLeak")
    public Handler downLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 1 causes a progress read, and any other code is ignored.
            if (msg.what == 1) {
                DownLoadBean bean = DownloadManagerUtils.getInstance().getDownloadPercentPojo();
                if (bean != null) {
                    // The bean is posted before the completion check, so subscribers also receive
                    // the final 100 value before the service stops.
                    EventBus.getDefault().post(bean);
                    //下载完成
                    if (bean.getUpdateProgress() == 100) {
                        onDownloadFinish();
                    }
                }
            }
        }
    };


    /**
     * Runs in a fixed order: notify the observer, unregister it (which also nulls the field), then
     * stop the service.
     */
    private void onDownloadFinish() {
        if (downloadObserver != null) {
            downloadObserver.onDownloadFinish();
        }
        unregisterContentObserver();
        stopSelf();

    }

    /**
     * Nulling the field after unregistering lets this be called again without effect, which
     * matters because the finish path, the re-init path and onDestroy all call it.
     */
    private void unregisterContentObserver() {
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
            downloadObserver = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and only runs through startService
        // commands.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterContentObserver();
        DownloadManagerUtils.getInstance().unregisterReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts nothing and only falls through to the default return.
        if (intent != null) {
            initDownloadChangeObserver();
            downloadUrl = intent.getStringExtra("downloadTaskId");
            downloadType = intent.getStringExtra("downloadTaskType");
            final ContextWrapper context;
            // The SDK's application context is preferred for the download, and the service itself
            // is used only when the SDK has no application.
            ContextWrapper application = TWSDK.getInstance().getApplication();
            if (application != null) {
                context = application;
            } else {
                context = this;
            }
            DownloadManagerUtils.getInstance().startDown(context, downloadUrl, downloadType, new DownloadManagerUtils.DownloadListener() {
                @Override
                public void onDownloadFinish() {
                    TwDownLoadService.this.onDownloadFinish();
                }

                @Override
                public void onDownloadProgress() {

                    // By this point the observer may already be gone, because finishing nulls the
                    // field.
                    if (downloadObserver != null) {
                        downloadObserver.startDownloadProgress();
                    }

                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
