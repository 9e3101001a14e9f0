/*
 * Dialog that loads a server page for the logged-in user into a WebView. Subclasses supply only a
 * string resource name for the title and a do value, and getPageUrl builds the address from those
 * and the shared login record. onDestroyView destroys the WebView so it does not outlive the view.
 */
package com.eltator.gamesdk.dialog;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 礼包、客服弹窗的基类：在弹窗的 WebView 中打开登录用户的 SDK 页面（SDK 接口的 do 指定页面）
 */
abstract class TwSdkPageDialog extends BaseDialogFragment {

    private WebView mWebView;

    /**
     * @return 标题的字符串资源名
     */
    protected abstract String getTitleName();

    /**
     * @return 页面在 SDK 接口中的 do
     */
    protected abstract String getPageDo();

    @Override
    public String getLayoutId() {
        return "eltator_dialog_sdk_page";
    }

    @Override
    public void initView(View view) {
        TextView title = (TextView) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_float_dialog_title"));
        View close = view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_float_dialog_close"));
        mWebView = (WebView) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_wv_sdk_page"));

        // setText with an int treats it as a string resource id, so getTitleName must name a
        // string resource.
        title.setText(TwUtils.addRInfo(mContext, "string", getTitleName()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());//页面内的链接在弹窗中打开
        mWebView.loadUrl(getPageUrl());
    }

    /**
     * @return 登录用户的页面地址：SDK 接口 + do、appid、uid、sessionid
     */
    private String getPageUrl() {
        LoginReturn login = TwBaseInfo.gTwLoginReturn;
        // Each value is URL-encoded and appended after any query BASE_URL already has; for the
        // gift page the query ends in do=giftBag&appid=…&uid=…&sessionid=…, with uid and sessionid
        // empty when no one is logged in.
        return Uri.parse(BaseService.BASE_URL).buildUpon()
                .appendQueryParameter("do", getPageDo())
                .appendQueryParameter("appid", TwBaseInfo.gAppId)
                .appendQueryParameter("uid", login == null ? "" : login.getUid())
                .appendQueryParameter("sessionid", login == null ? "" : login.getSessionid())
                .build().toString();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before super.onDestroyView and the field is cleared, so a later
        // initView builds a fresh one.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
