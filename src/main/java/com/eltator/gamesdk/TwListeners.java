/*
 * Container for SDK callback interfaces, holding one: the download-confirmation callback.
 */
package com.eltator.gamesdk;

/**
 * SDK的监听接口
 */
public class TwListeners {

    /**
     * 确认下载监听（TwGameDownLoadSurePop）
     */
    public interface OnSureDownLoadListener {
        void onSureDownLoadListener();
    }
}
