/*
 * Serves as the JavaScript bridge object whose @JavascriptInterface methods page scripts call by
 * name. extensionAction decodes a JSON command and dispatches it: close the activity, open a URL,
 * or forward background-music data to game plugins over EventBus. pay, reportUserInfo, exitGame
 * and switchUser turn their string arguments into TwAPI calls. They post that work to the UI
 * thread with runOnUiThread, because bridge methods are invoked on a WebView worker thread.
 * removeCache clears the WebView cache on request. All these methods share the one Activity given
 * at construction.
 */
package com.eltator.gamesdk.webview.js;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.eltator.reportbus.util.Logger;
import com.landebex.pluginlib.PluginMessage;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.activity.TwDialogWebActivity;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class WebJs {

    /**
     * Used for finishing, starting activities, posting to the UI thread and as the context for
     * SPUtils storage.
     */
    Activity mActivity;

    /**
     * Used as a format pattern, with the message filling the %s.
     */
    private static final String TAG = "WebJs -> %s";

    public WebJs(Activity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void extensionAction(String paramStr) {
        Log.d("WebJs", paramStr);
        try {
            JSONObject object = new JSONObject(paramStr);
            String action = object.optString("action");
            JSONObject data = object.optJSONObject("data");
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case "close_wb":
                    // Finishing is skipped if the activity is already finishing.
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.finish();
                    }
                    break;
                case "open_url":
                    openUrl(data);
                    break;
                case "bgm":
                    //转发bgm信息给游戏层插件
                    EventBus.getDefault().post(new PluginMessage("bgm", data));
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @JavascriptInterface
    public void pay(final String buynumber, final String extension,
                    final String price, final String productid, final String productname,
                    final String productdesc, final String roleid, final String rolelevel,
                    final String rolename, final String serverid,
                    final String servername, final String vip) {
        Log.i("eltator", "class twAnd method pay , buynumber = " + buynumber + " extension = " + extension
                + " price = " + price + " productid = " + productid + " productname = " + productname
                + " productdesc = " + productdesc + " roleid = " + roleid + " rolelevel = " + rolelevel
                + " rolename = " + rolename + " serverid = " + serverid + " servername = " + servername
                + " vip = " + vip);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TWPayParams twPayParams = new TWPayParams();
                // Only these three values are numeric. An empty string becomes 0, for example ""
                // gives 0. Text such as "6.00" throws NumberFormatException, which aborts the
                // whole payment before TwAPI is called.
                try {
                    twPayParams.setPrice(Str2Int(price));
                    twPayParams.setBuyNum(Str2Int(buynumber));
                    twPayParams.setRoleLevel(Str2Int(rolelevel));
                } catch (NumberFormatException e) {
                    Log.e("eltator", "pay params--  price , BuyNum , RoleLevel  -- error!!!");
                    return;
                }

                twPayParams.setServerId(serverid);
                twPayParams.setServerName(servername);
                twPayParams.setExtension(extension);
                twPayParams.setProductId(productid);
                twPayParams.setProductName(productname);
                twPayParams.setProductDesc(productdesc);
                twPayParams.setRoleId(roleid);
                twPayParams.setRoleName(rolename);
                twPayParams.setVip(vip);
                // The payment runs against TwBaseInfo.gContext cast to Activity, not against
                // mActivity.
                TwAPI.getInstance().pay((Activity) TwBaseInfo.gContext, twPayParams);
            }
        });

    }

    @JavascriptInterface
    public void reportUserInfo(final String userinfo) {
        Log.v("eltator", "userinfo = " + userinfo.toString());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(userinfo);
                    // optString yields an empty string for each missing key, so absent fields
                    // reach submitData as "".
                    String dataType = jsonObject.optString("dataType");
                    String event_type = jsonObject.optString("event_type");
                    String additional_parameters = jsonObject.optString("additional_parameters");
                    String serverID = jsonObject.optString("serverID");
                    String serverName = jsonObject.optString("serverName");
                    String userId = jsonObject.optString("userId");
                    String roleID = jsonObject.optString("roleID");
                    String roleName = jsonObject.optString("roleName");
                    String roleLevel = jsonObject.optString("roleLevel");
                    String moneyNum = jsonObject.optString("moneyNum");
                    String role_career = jsonObject.optString("role_career");
                    String role_sex = jsonObject.optString("role_sex");
                    String role_create_time = jsonObject.optString("role_create_time");
                    String fight = jsonObject.optString("fight");
                    String vip_level = jsonObject.optString("vip_level");
                    //仅保存角色ID有效的用户信息
                    if (!TextUtils.isEmpty(roleID) && ((isNumeric(roleID) && Double.parseDouble(roleID) > 0.0) || !isNumeric(roleID))) {
                        // The whole JSON object is stored under the key "game_usr_info".
                        SPUtils.put(mActivity, "game_usr_info", jsonObject);
                        Log.d("eltator->webjs",jsonObject.toString());
                    }


                    // Data is submitted whether or not the role check passed and the info was
                    // saved.
                    TwAPI.getInstance().submitData(dataType, event_type, additional_parameters, serverID, serverName, userId, roleID, roleName, roleLevel, role_career, role_sex, role_create_time, fight, vip_level, moneyNum);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @JavascriptInterface
    public void exitGame() {
        Log.i("eltator", "exitGame");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is finished and then System.exit(0) ends the whole process.
                mActivity.finish();
                System.exit(0);
            }
        });

    }

    @JavascriptInterface
    public void switchUser() {
        Log.i("eltator", "game logout");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwAPI.getInstance().logout(mActivity);
            }
        });

    }

    /**
     * Only strInfo 2 clears the cache, and other values do nothing. A missing or non-integer
     * strInfo throws JSONException, which is caught and printed.
     */
    @JavascriptInterface
    public void removeCache(String cacheJson) {
        try {
            JSONObject jsonObj = new JSONObject(cacheJson);
            int strInfo = jsonObj.getInt("strInfo");
            switch (strInfo) {
                case 2:
                    WebViewCacheInterceptorInst.getInstance().clearCache();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * A null or empty input returns 0 and logs an error. Non-empty text that is not an integer
     * throws NumberFormatException to the caller.
     */
    private int Str2Int(String string) {
        if (!TextUtils.isEmpty(string)) {
            return Integer.valueOf(string);
        } else {
            Logger.e(TAG, "Str2Int fail,param maybe null or len is 0,will return 0");
            return 0;
        }
    }

    /**
     * 正则匹配string是否是数字
     */
    public static boolean isNumeric(CharSequence str) {
        // Accepts an optional sign, digits and an optional fraction: "+3" and "-1.5" match, while
        // ".5", "1." and "1e3" do not. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("[-+]?\\d+(\\.\\d+)?");
        // A null or empty input returns false without running the matcher.
        if (str == null || str.length() == 0) {
            return false;
        }
        return pattern.matcher(str).matches();
    }

    private void openUrl(JSONObject data) {
        // optInt returns 0 when "type" is missing, so a missing type takes the do-nothing case 0.
        int type = data.optInt("type");
        String url = data.optString("url");
        if (url == null || url.equals("")) {
            return;
        }
        switch (type) {
            case 0:
                break;
            case 1:
                // Type 1 opens the URL in TwDialogWebActivity, passed as the "url" extra.
                mActivity.startActivity(new Intent(mActivity, TwDialogWebActivity.class).putExtra("url", url));
                break;
            default:
                Logger.w("WebJS->openUrl 找不到相应处理");
                break;
        }
    }


}
