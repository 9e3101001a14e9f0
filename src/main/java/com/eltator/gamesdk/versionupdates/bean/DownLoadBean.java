/*
 * Carries one snapshot of a download's progress: a message, a percent, a DownloadManager status
 * code, and the downloaded and total byte counts. DownLoadDialog receives these through EventBus
 * and reads the percent, byte counts and status.
 */
package com.eltator.gamesdk.versionupdates.bean;

public class DownLoadBean {

    private String msg;
    private int status;
    /**
     * A percent from 0 to 100; DownLoadDialog prints it as is and treats exactly 100 as done.
     */
    private int updateProgress;
    private long downloadBytes;
    private long totalBytes;

    /**
     * Leaves status and both byte counts at 0, so DownLoadDialog shows 0.0M/0M and finishes only
     * when the percent reaches 100.
     */
    public DownLoadBean(String msg, int updateProgress) {
        this.msg = msg;
        this.updateProgress = updateProgress;
    }

    public DownLoadBean(String msg, int updateProgress, int status) {
        this.msg = msg;
        this.status = status;
        this.updateProgress = updateProgress;
    }

    public DownLoadBean(String msg, int updateProgress, int status, long downloadBytes, long totalBytes) {
        this.msg = msg;
        this.status = status;
        this.updateProgress = updateProgress;
        this.downloadBytes = downloadBytes;
        this.totalBytes = totalBytes;
    }

    public long getDownloadBytes() {
        return this.downloadBytes;
    }

    public String getMsg() {
        return this.msg;
    }

    public int getStatus() {
        return this.status;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public int getUpdateProgress() {
        return this.updateProgress;
    }

    public void setDownloadBytes(long downloadBytes) {
        this.downloadBytes = downloadBytes;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setUpdateProgress(int updateProgress) {
        this.updateProgress = updateProgress;
    }

}
