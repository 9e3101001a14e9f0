/*
 * Shows a WebView inside a dialog-sized activity window. onCreate sizes the window, inflates the
 * layout by resource name and calls initView, which builds the WebView in code and hands it to
 * initWebView. initWebView configures settings and the JavaScript bridge, then picks the URL:
 * either the raw address or one prefixed by urlHead, a signed login query plus stored game-info
 * parameters. File-chooser callbacks are parked in fields until onActivityResult resolves them,
 * and downloads go to an external browser. After each page finishes, injected scripts wire the
 * page's back buttons to closeActivity, and the intent's action is reported once.
 */
package com.eltator.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.webview.js.WebJs;
import com.eltator.logreport.LogReportUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TwDialogWebActivity extends Activity {
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;
    private ImageView eltator_btn_close;
    private LinearLayout eltator_ll_blank_view;

    private WebView webView;
    private String title;
    /**
     * Set by the back key so the next shouldOverrideUrlLoading lets the WebView handle navigation
     * itself once.
     */
    private boolean isWebViewGoBack;
    /**
     * Ensures the action report is sent at most once per activity instance.
     */
    private boolean mIsReport = false;
    private String mAction;
    private ProgressBar eltator_webview_pb;

    public ValueCallback<Uri> mUploadMessage;
    /**
     * Pending chooser callbacks: the single-Uri one comes from the openFileChooser overloads, the
     * array one from onShowFileChooser. Each is nulled after a value is delivered.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;

    /**
     * Extra query pairs built from stored game info, left empty when nothing is stored or parsing
     * fails.
     */
    private String placeholder = "";
    /**
     * Seconds since the epoch, taken once when the activity object is created. The same value goes
     * into both the time parameter and the signature input.
     */
    private long time = System.currentTimeMillis()/1000;
    /**
     * Empty when there is no login result. Otherwise it carries session id, uid, time and game id,
     * and a sign value: the MD5 of session id + time + uid + a fixed key, concatenated in that
     * order. It is evaluated at field initialization, so it reflects the login state at that
     * moment.
     */
    private String urlHead = TwBaseInfo.gTwLoginReturn == null?"":
            "https://www.game-sdk.example/api/hdlogin/sdk_android.php?phpsessid=" +
            TwBaseInfo.gTwLoginReturn.getSessionid() + "&userid=" + TwBaseInfo.gTwLoginReturn.getUid() + "&time=" + time +
            "&platform=h5&game_id=" + TwBaseInfo.gAppId +"&sign=" + MD5.getMD5String(TwBaseInfo.gTwLoginReturn.getSessionid() +
            time + TwBaseInfo.gTwLoginReturn.getUid() +
            "YOUR_SIGN_KEY") ;

    /**
     * Hands the URL to whichever app handles a browsable VIEW intent instead of downloading inside
     * the WebView.
     */
    private void downloadByBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The WebView is built in code and stretched to fill the container, so initWebView can only
     * run after it is added here.
     */
    private void initView() {
        eltator_webview_pb = ((ProgressBar) findViewById(TwUtils.addRInfo("id",  "eltator_activity_common_webview")));

        eltator_ll_blank_view = ((LinearLayout) findViewById(TwUtils.addRInfo("id", "eltator_ll_blank_view")));
        eltator_btn_close = (ImageView) findViewById(TwUtils.addRInfo("id", "eltator_btn_nof_icon_close"));
        eltator_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = new WebView(TwDialogWebActivity.this);
        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(parm);
        eltator_ll_blank_view.addView(webView);
        initWebView();

    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        mAction = getIntent().getStringExtra("action");
        // setLayoutAlgorithm is called three times; the last call, NARROW_COLUMNS, is the one that
        // stays in effect.
        webView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);
        // The injected back-button scripts call window.imagelistner.closeActivity, so this name
        // must match them.
        webView.addJavascriptInterface(new JavascriptInterfaces(TwDialogWebActivity.this), "imagelistner");

        webView.setWebViewClient(new NewWebViewClient());
        // This client is replaced further down by the anonymous WebChromeClient, which is the one
        // that takes effect.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        String urlStr = getIntent().getStringExtra("url");
        boolean hasExtra = getIntent().hasExtra("is_join_head");
        // Each key of the stored JSON becomes "&key=value" with a UTF-8 URL-encoded value; for
        // example {"role":"a b"} yields "&role=a+b". A JSON or encoding error leaves placeholder
        // empty.
        String text = (String) SPUtils.get(this, "game_usr_info", "");
        if (!TextUtils.isEmpty(text)){
            try {
                JSONObject jsonObject = new JSONObject(text);
                Iterator<String> gameInfoIterator = jsonObject.keys();
                StringBuilder gameInfoBuilder = new StringBuilder();
                while (gameInfoIterator.hasNext()){
                    String key = gameInfoIterator.next();
                    gameInfoBuilder.append("&").append(key).append("=").append(URLEncoder.encode(String.valueOf(jsonObject.opt(key)),"utf-8"));
                }
                placeholder = gameInfoBuilder.toString();
            }catch (JSONException e){
                e.printStackTrace();
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }
        // The target URL is appended after "&url=", so placeholder sits between the signed head
        // and the target.
        urlHead = urlHead + placeholder +"&url=";

        // Routing: a present is_join_head extra prefixes the head only when it is true and a login
        // exists. Failing that, URLs containing "53kf" load raw. Failing that, a logged-in user
        // with a uid gets the head unless the URL already has both phpsessid= and time=.
        // Everything else loads raw.
        if (!TextUtils.isEmpty(urlStr)) {
            if (hasExtra) {
                if (getIntent().getBooleanExtra("is_join_head",false) && TwBaseInfo.gTwLoginReturn != null){
                    // Uri.encode escapes the target's reserved characters, so "a?b=1" becomes
                    // "a%3Fb%3D1" and cannot split the outer query.
                    urlStr = urlHead + Uri.encode(urlStr);
                    webView.loadUrl(urlStr);
                } else {
                    webView.loadUrl(urlStr);
                }
            } else if (urlStr.contains("53kf")){
                webView.loadUrl(urlStr);
            } else if (TwBaseInfo.gTwLoginReturn != null && TwBaseInfo.gTwLoginReturn.getUid() != null) {
                if (urlStr.contains("phpsessid=") && urlStr.contains("time=")) {
                    Log.e("eltator", "in params url : " + urlStr);
                } else {
                    urlStr = urlHead + Uri.encode(urlStr);
                }
                webView.loadUrl(urlStr);
            } else {
                webView.loadUrl(urlStr);
            }
            Log.d("TwDialogWebActivity", urlStr);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("www", "onJsAlert" + url + "---" + message + "---" + result.toString());

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("www", "onJsConfirm" + url + "---" + message + "---" + result.toString());

                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (eltator_webview_pb != null) {
                    if (newProgress == 100) {
                        eltator_webview_pb.setVisibility(View.GONE);
                    }
                    if (eltator_webview_pb != null) {
                        eltator_webview_pb.setProgress(newProgress);
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }

            // These overloads carry no @Override; each stores the single-Uri callback and opens
            // the same chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.i("test", "openFileChooser 2");
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.i("test", "openFileChooser 1");
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadByBrowser(url);
            }
        });

        if (Build.VERSION.SDK_INT > 15){
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        webView.getSettings().setAllowFileAccess(true);

    }

    private void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Request code 0 is the only code onActivityResult acts on when delivering a picked file.
        startActivityForResult(Intent.createChooser(i, "选择操作"), 0);
    }

    /**
     * 调用javascript打开返回事件
     */
    private void openoImage() {
        // Each script binds the first element with that class name. If the page has none, the
        // error is raised inside the page's JavaScript, not here.
        try {
            webView.loadUrl("javascript:(function(){var btnback=document.getElementsByClassName(\"bnt-back\")[0];btnback.onclick=function(){window.imagelistner.closeActivity(); };})();");
            //其他可能的返回按钮类名
            webView.loadUrl("javascript:(function(){var btnback=document.getElementsByClassName(\"goBack\")[0];btnback.onclick=function(){window.imagelistner.closeActivity(); };})();");
            webView.loadUrl("javascript:(function(){var btnback=document.getElementsByClassName(\"back\")[0];btnback.onclick=function(){window.imagelistner.closeActivity(); };})();");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("eltator", e.getMessage().toString() + "---bnt-back is null");
        }
    }

    /**
     * 调用JavaScript传递接口的js返回数据的接口类
     */
    public class JavascriptInterfaces extends WebJs {

        /**
         * Passes the activity to WebJs, whose bridge methods are exposed alongside closeActivity.
         */
        public JavascriptInterfaces(Activity activity) {
            super(activity);
        }

        /**
         * 调用native 关闭被代理的activity
         */
        @JavascriptInterface
        public void closeActivity() {
            Log.i("eltator", "JavascriptInterfaces -- openImage（）");
            TwDialogWebActivity.this.finish();
        }

    }

    private static final int FILE_CHOOSER_RESULT_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (null != uploadFile) {
                    Uri result = data == null || resultCode != RESULT_OK ? null
                            : data.getData();
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                }
                if (null != uploadFiles) {
                    Uri result = (data == null || resultCode != RESULT_OK) ? null
                            : data.getData();
                    uploadFiles.onReceiveValue(new Uri[]{result});
                    uploadFiles = null;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

    private Uri imageUri;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams win_params = getWindow().getAttributes();
        // With aspect_ratio the window is a square of 90% of the shorter side: 1080x1920 gives
        // 972x972. Otherwise 1080x1920 gives 972 wide and 1824 high.
        if (getIntent() != null && getIntent().hasExtra("aspect_ratio")){
            if (dm.widthPixels < dm.heightPixels) {
                win_params.width = (int)(dm.widthPixels * 0.9);
                win_params.height = (int)(dm.widthPixels * 0.9);//宽高调整为一致
            }else{
                win_params.width = (int)(dm.heightPixels * 0.9);
                win_params.height = (int)(dm.heightPixels * 0.9);//宽高调整为一致
            }
        }else{
            //根据屏幕大小计算dialog大小
            win_params.width = (int)(dm.widthPixels * 0.9);
            win_params.height = (int)(dm.heightPixels * 0.95);
        }
        getWindow().setAttributes(win_params);
        setContentView(TwUtils.addRInfo("layout", "eltator_activity_dialog_webview"));
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is hidden and destroyed after super.onDestroy, then the field is cleared.
        webView.setVisibility(View.GONE);
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with history steps back in the page and raises the flag that
        // shouldOverrideUrlLoading consumes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && webView != null) {
            isWebViewGoBack = true;
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class NewWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("www", "onPageFinished" + url);
            openoImage();
            if (!mIsReport && !TextUtils.isEmpty(mAction)){
                mIsReport = true;
                LogReportUtils.getDefault().onIntervalReport(mAction);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("eltator", "NewWebViewClient url : " + url);
            if (isWebViewGoBack) {
                isWebViewGoBack = false;
                return false;
            } else {
                view.loadUrl(url);
            }
            return true;
        }

    }
}
