/*
 * Builds the game-entry URL for a logged-in user: session fields plus device, version and channel
 * details from global state form a query string, which is appended to the user's domain and the
 * inGame.php path, with the device model added last.
 */
package com.eltator.mobile.util;

import android.text.TextUtils;
import android.util.Log;

import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {

    /**
     * 获得进游戏页面的url
     */
    public static String getUrl(TwUser user){
        String commUrl = "appid=" + TwBaseInfo.gAppId
                + "&uname=" + user.getUsername()
                + "&uid=" +user.getUserID()
                + "&sessionid=" +user.getToken()
                + "&version=" + CommonFunctionUtils.getVersionName(TwBaseInfo.gContext)
                + "&kdVersion=1.9.9"
                + "&os=android"
                + "&imei=" + Util.getDeviceParams(TwBaseInfo.gContext)+ "&devicebrand=" + SystemUtil.getDeviceBrand()
                + "&system_version="+ SystemUtil.getSystemVersion()
                + "&mnos=" + SystemUtil.getNetwordType(TwBaseInfo.gContext)
                + "&agent_id=" + CommonFunctionUtils.getAgentId(TwBaseInfo.gContext)
                + "&site_id="+ CommonFunctionUtils.getSiteId(TwBaseInfo.gContext);
        // If the user has no domain, the one from the last login response is copied into the user
        // object, so the change persists for later callers.
        if(TextUtils.isEmpty(user.getCurrDomain()) && TwBaseInfo.gTwLoginReturn != null && !TextUtils.isEmpty(TwBaseInfo.gTwLoginReturn.getCurrDomain())){
            user.setCurrDomain(TwBaseInfo.gTwLoginReturn.getCurrDomain());
        }

        String url = user.getCurrDomain()+"/api/h5/inGame.php?" +  commUrl;
        String model = "";
        try {
            // The model is URL-encoded; if encoding throws, an empty model value is still
            // appended.
            model = URLEncoder.encode(SystemUtil.getSystemModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.i("eltator", "gameUrl编码异常");
        }
        url = url + "&model=" + model;
        // Logs only the domain and path, leaving out the query string.
        Log.i("eltator","the gameUrl is " + user.getCurrDomain() + "/api/h5/inGame.php");
        return url;
    }
}
