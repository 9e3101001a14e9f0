/*
 * Extends WebView as the SDK's IWebview game view. Both constructors apply the same setup:
 * hardware layer, DOM storage and database, file access, zoom, cache-first loading, JavaScript, a
 * WebJs bridge registered as "twAnd", and a plain WebChromeClient. Page loads go through
 * H5WebviewManager. setCallback installs the manager's client, which reports page completion to
 * the given WebViewLoadProcess, so completion notices arrive only after setCallback has been
 * called.
 */
package com.eltator.gamesdk.webview.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.eltator.gamesdk.webview.inter.IWebview;
import com.eltator.gamesdk.webview.inter.WebViewLoadProcess;
import com.eltator.gamesdk.webview.js.WebJs;

public class H5CacheWebview extends WebView implements IWebview {
    /**
     * Must be an Activity, because setup casts it when creating WebJs, and any other Context would
     * fail there.
     */
    private Context mContext;
    private WebViewLoadProcess mH5WebviewLoadCallback;

    public H5CacheWebview(Context context) {
        super(context);
        Log.i("eltator", "H5CacheWebview webview");
        this.mContext = context;
        initwebview();
    }

    public H5CacheWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i("eltator", "H5CacheWebview webview");
        this.mContext = context;
        initwebview();
    }

    private H5CacheWebview initwebview() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);               //设置在WebView内部是否允许访问文件
        getSettings().setSupportZoom(true);                  //设置是否支持缩放
        getSettings().setBuiltInZoomControls(true);         //设置是否使用其内置的缩放机制
        getSettings().setLoadWithOverviewMode(true);        //缩放至屏幕的大小
        getSettings().setDatabaseEnabled(true);
        // Cached resources are used even when stale, and the network is used only when nothing is
        // cached.
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        getSettings().setJavaScriptEnabled(true);
        WebJs js = new WebJs((Activity)mContext);
        // Page scripts reach the WebJs methods as window.twAnd.
        addJavascriptInterface(js, "twAnd");
        setWebChromeClient(new WebChromeClient());
        return this;
    }

    @Override
    public void loadBlank() {
        Log.i("eltator", "gameUrl is loadBlank");
        // TwWebViewClient ignores completion of about:blank, so this load never triggers the
        // finish callback.
        this.loadUrl("about:blank");
    }


    @Override
    public void loadwebUrl(String gameUrl) {
        H5WebviewManager.loadUrl(this, gameUrl);
    }

    @Override
    public void onDestroy() {
        // Only the held references are dropped; WebView.destroy is not called here.
        mContext = null;
        mH5WebviewLoadCallback = null;
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setCallback(WebViewLoadProcess mH5WebviewLoadCallback) {
        this.mH5WebviewLoadCallback = mH5WebviewLoadCallback;
        // Each call builds a new client, which replaces any earlier one.
        this.setWebViewClient(H5WebviewManager.getWebViewClient(this, mH5WebviewLoadCallback));
    }

    @Override
    public H5CacheWebview setBasicUrl(String isFromH5){
        return this;
    }

}
