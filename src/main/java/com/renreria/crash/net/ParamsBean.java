/*
 * Holds the settings for one network request: query parameters, headers, target URL, a
 * preformatted parameter string, a tag, the connection type, and whether and with what message a
 * progress dialog should show on a given Activity. Every field is set and read through plain
 * accessors with no checks, so any field never set stays null, or false for the two flags.
 */
package com.renreria.crash.net;

import android.app.Activity;

import java.util.Map;

public class ParamsBean {

    /**
     * setParams stores the caller's map itself rather than a copy, so later changes to that map
     * show through getParams; headers behaves the same way.
     */
    private Map<String, String> params;
    private Map<String, String> headers;
    private boolean isShowprogressDia;//默认不展示
    private String diaMsg;//对话框的提示
    private boolean isCrashCallback;//是否用xcash的回调，用来删除
    private Activity mActivity;
    private Object tag;
    private String connectType;//当前的连接方式 wifi 4g 3g2g 无
    private String mParameters;
    private String url;

    /**
     * The dialog flag starts false, so no progress dialog is requested unless
     * setShowprogressDia(true) is called.
     */
    public ParamsBean() {
        this.isShowprogressDia = false;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public boolean isShowprogressDia() {
        return isShowprogressDia;
    }

    public void setShowprogressDia(boolean showprogressDia) {
        isShowprogressDia = showprogressDia;
    }

    public String getDiaMsg() {
        return diaMsg;
    }

    public void setDiaMsg(String diaMsg) {
        this.diaMsg = diaMsg;
    }

    public boolean isCrashCallback() {
        return isCrashCallback;
    }

    public void setIsCrashCallback(boolean crashCallback) {
        isCrashCallback = crashCallback;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public String getConnectType() {
        return connectType;
    }

    public void setmParameters(String mParameters) {
        this.mParameters = mParameters;
    }

    public String getmParameters() {
        return mParameters;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
