/*
 * Holds a server response of the BaseData kind for version updates and SDK settings. The outer
 * object holds a general ConfigBean, an is_qg number, a QgConfigBean with the update fields, a
 * session id and an update flag, each behind plain getters. All nested beans are static classes,
 * so they can be built and filled without an outer instance. Update values are kept as strings, so
 * callers compare them by text.
 */
package com.eltator.gamesdk.versionupdates.bean;

import com.eltator.gamesdk.net.model.BaseData;

import java.io.Serializable;
import java.util.List;

public class VersionUpdateBean extends BaseData implements Serializable {
    /**
     * Has a getter but no setter in this class, so it is filled by some other means than a call to
     * setConfig.
     */
    private ConfigBean config;
    /**
     * Primitive ints such as is_qg and updateflag read 0 when never assigned, while object fields
     * read null, so callers must null-check config and qg_config before use.
     */
    private int is_qg;
    private QgConfigBean qg_config;
    private String sessionid;
    private int updateflag;

    /**
     * Groups display and behaviour settings; string and int fields are mixed, so a missing int
     * reads 0 while a missing string reads null.
     */
    public static class ConfigBean {
        private String UIForce;
        private String UIType;
        private String float_window_icon;
        /**
         * Exposed only through getHeartbeatInterval and never set by a method of this class.
         */
        private int gSec;
        private String game_env;
        private String game_type;
        /**
         * With List<?>, callers can read elements only as Object and cannot add elements other
         * than null.
         */
        private List<?> localPushArr;
        private String pptype;
        private String right_in;
        private int show_fr;
        private String show_gift;
        private String show_kf;
        private int webLeiXing;
        private String welcome_img;
        private String window_top_bg;
        private List<?> xiuLi;

        public String getFloat_window_icon() {
            return this.float_window_icon;
        }

        public String getGame_env() {
            return this.game_env;
        }

        public String getGame_type() {
            return this.game_type;
        }

        /**
         * The getter's name differs from its field, so a search for gSec alone misses callers of
         * this method.
         */
        public int getHeartbeatInterval() {
            return this.gSec;
        }

        public List<?> getLocalPushArr() {
            return this.localPushArr;
        }

        public String getPptype() {
            return this.pptype;
        }

        public String getRight_in() {
            return this.right_in;
        }

        public int getShow_fr() {
            return this.show_fr;
        }

        public String getShow_gift() {
            return this.show_gift;
        }

        public String getShow_kf() {
            return this.show_kf;
        }

        /**
         * Returned as a String, so a value such as "1" must be compared with equals rather than as
         * a number.
         */
        public String getUIForce() {
            return this.UIForce;
        }

        public String getUIType() {
            return this.UIType;
        }

        /**
         * An int, so an absent value reads 0, which callers cannot tell apart from an explicit 0.
         */
        public int getWebLeiXing() {
            return this.webLeiXing;
        }

        public String getWelcome_img() {
            return this.welcome_img;
        }

        public String getWindow_top_bg() {
            return this.window_top_bg;
        }

        public List<?> getXiuLi() {
            return this.xiuLi;
        }

        public void setFloat_window_icon(String paramString) {
            this.float_window_icon = paramString;
        }

        public void setGame_env(String paramString) {
            this.game_env = paramString;
        }

        public void setGame_type(String paramString) {
            this.game_type = paramString;
        }

        public void setLocalPushArr(List<?> paramList) {
            this.localPushArr = paramList;
        }

        public void setPptype(String paramString) {
            this.pptype = paramString;
        }

        public void setRight_in(String paramString) {
            this.right_in = paramString;
        }

        public void setShow_fr(int paramInt) {
            this.show_fr = paramInt;
        }

        public void setShow_gift(String paramString) {
            this.show_gift = paramString;
        }

        public void setShow_kf(String paramString) {
            this.show_kf = paramString;
        }

        public void setUIForce(String paramString) {
            this.UIForce = paramString;
        }

        public void setUIType(String paramString) {
            this.UIType = paramString;
        }

        public void setWebLeiXing(int paramInt) {
            this.webLeiXing = paramInt;
        }

        public void setWelcome_img(String paramString) {
            this.welcome_img = paramString;
        }

        public void setWindow_top_bg(String paramString) {
            this.window_top_bg = paramString;
        }

        public void setXiuLi(List<?> paramList) {
            this.xiuLi = paramList;
        }
    }

    /**
     * Four string fields with plain accessors; no field of VersionUpdateBean has this type.
     */
    public static class KfInfoBean {
        private String contactURL;
        private String phone;
        private String qq;
        private String qq_url;

        public String getContactURL() {
            return this.contactURL;
        }

        public String getPhone() {
            return this.phone;
        }

        public String getQq() {
            return this.qq;
        }

        public String getQq_url() {
            return this.qq_url;
        }

        public void setContactURL(String paramString) {
            this.contactURL = paramString;
        }

        public void setPhone(String paramString) {
            this.phone = paramString;
        }

        public void setQq(String paramString) {
            this.qq = paramString;
        }

        public void setQq_url(String paramString) {
            this.qq_url = paramString;
        }
    }

    /**
     * Its fields line up with the argument keys that VersionUpdateDialog reads, namely download
     * path, download type, update tip, update type and version name.
     */
    public static class QgConfigBean {
        private String downloadPath;    //下载地址
        /**
         * VersionUpdateDialog treats exactly "1" as a browser download; any other value, including
         * "01" or " 1", takes the in-app route.
         */
        private String downloadType;    //下载类型   1浏览器下载 其他应用内下载
        /**
         * Version codes are kept as strings, so ordering them needs parsing first, because string
         * order puts "10" before "9".
         */
        private String sdkVersionCode;
        private String sdkVersionName;
        private String updateTip;       //更新日志
        /**
         * VersionUpdateDialog shows a progress dialog for "2" and "3", and for "3" also hides the
         * close button and keeps the prompt up after the browser opens.
         */
        private String updateType;      //更新类型
        private String versionCode;
        private String versionName;     //版本名称

        public String getDownloadPath() {
            return this.downloadPath;
        }

        public String getDownloadType() {
            return this.downloadType;
        }

        public String getSdkVersionCode() {
            return this.sdkVersionCode;
        }

        public String getSdkVersionName() {
            return this.sdkVersionName;
        }

        public String getUpdateTip() {
            return this.updateTip;
        }

        public String getUpdateType() {
            return this.updateType;
        }

        public String getVersionCode() {
            return this.versionCode;
        }

        public String getVersionName() {
            return this.versionName;
        }

        public void setDownloadPath(String paramString) {
            this.downloadPath = paramString;
        }

        public void setDownloadType(String paramString) {
            this.downloadType = paramString;
        }

        public void setSdkVersionCode(String paramString) {
            this.sdkVersionCode = paramString;
        }

        public void setSdkVersionName(String paramString) {
            this.sdkVersionName = paramString;
        }

        public void setUpdateTip(String paramString) {
            this.updateTip = paramString;
        }

        public void setUpdateType(String paramString) {
            this.updateType = paramString;
        }

        public void setVersionCode(String paramString) {
            this.versionCode = paramString;
        }

        public void setVersionName(String paramString) {
            this.versionName = paramString;
        }
    }

    /**
     * Returns null when config was never filled.
     */
    public ConfigBean getConfig() {
        return this.config;
    }

    public int getIs_qg() {
        return this.is_qg;
    }

    /**
     * Returns null when no update block was present, so check it before calling its getters.
     */
    public QgConfigBean getQg_config() {
        return this.qg_config;
    }

    public String getSessionid() {
        return this.sessionid;
    }

    /**
     * Reads 0 when never set.
     */
    public int getUpdateflag() {
        return this.updateflag;
    }

    public void setIs_qg(int paramInt) {
        this.is_qg = paramInt;
    }

    public void setQg_config(QgConfigBean paramQgConfigBean) {
        this.qg_config = paramQgConfigBean;
    }

    public void setSessionid(String paramString) {
        this.sessionid = paramString;
    }

    public void setUpdateflag(int paramInt) {
        this.updateflag = paramInt;
    }
}
