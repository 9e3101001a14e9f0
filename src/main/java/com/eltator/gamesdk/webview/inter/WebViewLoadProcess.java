/*
 * Callback notified when a web view finishes loading.
 */
package com.eltator.gamesdk.webview.inter;

public interface WebViewLoadProcess {

    void onLoadFinish();
}
