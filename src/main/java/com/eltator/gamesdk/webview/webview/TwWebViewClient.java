/*
 * Extends WebViewClient so that every resource request passes through the shared
 * WebViewCacheInterceptorInst, for both the API 21 request object and the older URL string. It
 * also tells the load callback when a real page, not a blank one, finishes loading.
 */
package com.eltator.gamesdk.webview.webview;

import android.annotation.TargetApi;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.gamesdk.webview.inter.WebViewLoadProcess;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class TwWebViewClient extends WebViewClient {

    private WebViewLoadProcess mH5WebviewLoadCallback;

    public TwWebViewClient(WebViewLoadProcess mH5WebviewLoadCallback) {
        this.mH5WebviewLoadCallback = mH5WebviewLoadCallback;
    }


    /**
     * 当页面加载完成的时候
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("eltator", "load finish");
        // The WebView's current URL is checked, not the url argument. An empty URL or about:blank
        // does not notify the callback.
        if (!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals("about:blank")) {
            Log.i("eltator", "url isn't blank");
            mH5WebviewLoadCallback.onLoadFinish();
        }

        super.onPageFinished(view, url);
    }



    @Override
    @TargetApi(21)
    @Nullable
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Returning null lets WebView fetch the resource normally, and a non-null response is
        // served in its place.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }


    @Override
    @Nullable
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Older platforms pass only the URL string, so the interceptor's string overload is used.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }
}
