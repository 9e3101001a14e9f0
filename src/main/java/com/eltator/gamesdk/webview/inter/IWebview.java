/*
 * Contract for a web view wrapper: loading a game URL or a blank page, visibility, background,
 * teardown and a load callback.
 */
package com.eltator.gamesdk.webview.inter;

import android.webkit.WebView;

public interface IWebview {

    void loadBlank();

    void loadwebUrl(String gameUrl);

    void onDestroy();

    void setBackgroundResource(int resid);

    void setVisibility(int visibility);

    void setCallback(WebViewLoadProcess mH5WebviewLoadCallback);

    WebView setBasicUrl(String isFromH5);
}
