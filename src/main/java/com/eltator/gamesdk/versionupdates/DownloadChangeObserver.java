/*
 * Turns content-change notifications about a download into a tick once per second. Each onChange
 * schedules progressRunnable on a single-thread scheduler, and every run posts a HANDLE_DOWNLOAD
 * message to the handler passed to the constructor, whose owner does the progress work.
 * onDownloadFinish sets the finish flag, shuts the scheduler down, and clears the handler's queue
 * before dropping it, so ticks stop posting.
 */
package com.eltator.gamesdk.versionupdates;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadChangeObserver extends ContentObserver {

    public static final int HANDLE_DOWNLOAD = 1;
    private boolean isDownloadFinish = false;
    private Handler handler;
    private ScheduledExecutorService scheduledExecutorService;

    public DownloadChangeObserver(Handler handler) {
        super(handler);
        this.handler = handler;
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private void updateProgress() {
        // Reads the field once, so the null check and the send use the same reference even if
        // onDownloadFinish clears the field meanwhile.
        Handler handler = this.handler;
        if (handler != null && !isDownloadFinish) {
            handler.sendMessage(handler.obtainMessage(HANDLE_DOWNLOAD, ""));
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        startDownloadProgress();
    }

    public void onDownloadFinish() {
        isDownloadFinish = true;
        scheduledExecutorService.shutdown();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Each call adds another fixed-rate task to the same scheduler, so repeated change
     * notifications add more message streams.
     */
    public void startDownloadProgress() {
        isDownloadFinish = false;
        scheduledExecutorService.scheduleAtFixedRate(progressRunnable, 0, 1,
                TimeUnit.SECONDS);
    }
}
