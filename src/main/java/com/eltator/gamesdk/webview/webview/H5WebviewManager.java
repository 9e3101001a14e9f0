/*
 * Chooses how URLs are loaded based on API level. On API 21 and above, a plain TwWebViewClient is
 * used and loadUrl calls WebView.loadUrl directly, with caching left to the client's request
 * interception. Below 21, loadUrl goes through the cache interceptor. The client also overrides
 * navigation so that link clicks go through the same interceptor.
 */
package com.eltator.gamesdk.webview.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.gamesdk.webview.inter.WebViewLoadProcess;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class H5WebviewManager {
    public static WebViewClient getWebViewClient(final WebView webView, WebViewLoadProcess  mH5WebviewLoadCallback) {
        WebViewClient mWebViewClient = null;
        if (Build.VERSION.SDK_INT >= 21) {
            mWebViewClient = new TwWebViewClient(mH5WebviewLoadCallback);
        } else {

            // The platform calls the WebResourceRequest overload only on API 21 and above, so in
            // this branch only the String overload runs.
            mWebViewClient = new TwWebViewClient(mH5WebviewLoadCallback) {
                @Override
                @TargetApi(21)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView, request.getUrl().toString());
                    return true;
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads into the captured webView rather than the view argument. Returning
                    // true stops WebView from loading the URL itself.
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
                    return true;
                }


            };

        }
        return mWebViewClient;
    }

    public static void loadUrl(WebView webView, String url) {
        Log.i("eltator", "the gameUrl is " + url);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.loadUrl(url);
        } else {
            WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
        }
    }
}
