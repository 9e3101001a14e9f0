/*
 * Entry points the game calls after TWSDK.init: login, logout, pay and submitData. Login is a
 * chain of callbacks: the one-tap helper pre-fetches a number and opens its authorization page.
 * requestLogin then exchanges the returned token for a session, which becomes TWSDK's user,
 * TwBaseInfo.gTwLoginReturn and the stored login_session; logout undoes those three. pay places an
 * order with the current user's ids, opens the returned page and reports the order, which TWSDK
 * checks on resume. Every request reads TwBaseInfo, so TWSDK.setContext must have run first.
 */
package com.eltator.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.activity.TwDialogWebActivity;
import com.eltator.gamesdk.floatView.TwFloatViewManager;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.PayOrderParam;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.logreport.LogReportUtils;
import com.eltator.logreport.action.ReportAction;
import com.eltator.mobile.eventbus.LogoutEvent;
import com.eltator.game.sdk.utils.RSAUtils;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.onelogin.AbstractTwOneLoginListener;
import com.eltator.onelogin.TwOneLoginHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 对游戏提供的接口
 */
public class TwAPI {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile TwAPI instance;

    /**
     * Lets helper.init run on the first login only; later logins reuse the helper and just attach
     * a new listener.
     */
    private boolean mOneLoginInit;

    private TwAPI() {
    }

    public static TwAPI getInstance() {
        if (instance == null) {
            synchronized (TwAPI.class) {
                if (instance == null) {
                    instance = new TwAPI();
                }
            }
        }
        return instance;
    }

    /**
     * 登出：清除登录用户与本地登录信息，销毁悬浮球，上报登出并通知游戏（LogoutEvent）
     */
    public void logout(Activity activity) {
        // Clears the user, the cached login answer and the stored session, the same three values
        // that requestLogin sets.
        TWSDK.getInstance().setUser(null);
        TwBaseInfo.gTwLoginReturn = null;
        SPUtils.remove(activity, "login_session");
        TwFloatViewManager.getInstance().onDestroyFloatView();
        LogReportUtils.getDefault().onLogoutResult();
        // Posted last, so the game's LogoutEvent handler sees the SDK already logged out.
        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * 支付：向 SDK 接口下单，打开返回的支付页面，并上报下单
     */
    public void pay(final Activity activity, final TWPayParams params) {
        // A missing user does not stop the order; uid and uname are then sent as empty strings.
        TwUser user = TWSDK.getInstance().getUser();
        // The id is the app id, then the current milliseconds, then a random 0–999 with no
        // padding; for example, app id "7", 1234 ms and 56 give "7123456". It is set on params
        // first so that the request, the report and the later result query all use the same id.
        params.setOrderID(TwBaseInfo.gAppId + System.currentTimeMillis() + (int) (Math.random() * 1000));
        TwHttpUtils.getInstance().postBASE_URL().addDo("pay_order")
                .addParams("appid", TwBaseInfo.gAppId)
                .addParams("uid", user == null ? "" : user.getUserID())
                .addParams("uname", user == null ? "" : user.getUsername())
                .addParams("orderid", params.getOrderID())
                .addParams("paymoney", String.valueOf(params.getPrice()))
                .addParams("buynum", String.valueOf(params.getBuyNum()))
                .addParams("productid", params.getProductId())
                .addParams("productname", params.getProductName())
                .addParams("productdesc", params.getProductDesc())
                .addParams("serverid", params.getServerId())
                .addParams("servername", params.getServerName())
                .addParams("roleid", params.getRoleId())
                .addParams("rolename", params.getRoleName())
                .addParams("rolelevel", String.valueOf(params.getRoleLevel()))
                .addParams("vip", params.getVip())
                .addParams("ext", params.getExtension())
                .build().execute(new CallBackAdapter<PayOrderParam>(PayOrderParam.class) {
                    @Override
                    protected void onNext(PayOrderParam order) {
                        // An order needs ret 1 and a non-empty order string, which is the URL of
                        // the page opened below; otherwise the server's message is shown, or a
                        // generic one when it sent none.
                        if (order.getRet() != 1 || TextUtils.isEmpty(order.getOrderString())) {
                            ToastUtils.toastLongShow(activity, TextUtils.isEmpty(order.getMsg()) ? "下单失败" : order.getMsg());
                            return;
                        }
                        activity.startActivity(new Intent(activity, TwDialogWebActivity.class)
                                .putExtra("url", order.getOrderString()).putExtra("is_join_head", false));
                        // PayingReport in TWSDK records this report, so the order's result is
                        // queried when the game resumes after the pay page.
                        LogReportUtils.getDefault().onOrderReport(params);
                        // A separate purchase-open event for the log chain; a JSONException only
                        // leaves fields out, and the event is still sent.
                        JSONObject purchase = new JSONObject();
                        try {
                            purchase.put(ReportAction.SDK_PURCHASE_ID, ReportAction.SDK_VIEW_PURCHASE_OPEN);
                            purchase.put(ReportAction.SDK_PURCHASE_EXT_ORDER_ID, params.getOrderID());
                            purchase.put(ReportAction.SDK_PURCHASE_EXT_PAY_TYPE, params.getRoleId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogReportUtils.getDefault().onReport(ReportAction.SDK_PURCHASE, purchase);
                    }

                    @Override
                    protected void onError(int code, String message) {
                        super.onError(code, message);
                        ToastUtils.toastLongShow(activity, "下单失败：" + message);
                    }
                });
    }

    /**
     * 游戏上报角色信息
     */
    public void submitData(String dataType, String eventType, String additionalParameters, String serverId,
                           String serverName, String userId, String roleId, String roleName, String roleLevel,
                           String roleCareer, String roleSex, String roleCreateTime, String fight, String vipLevel,
                           String moneyNum) {
        // The user name comes from the SDK's logged-in user and is "" when nobody is logged in,
        // while userId is whatever the game passes.
        TwUser user = TWSDK.getInstance().getUser();
        LogReportUtils.getDefault().onUserInfoReport(userId, user == null ? "" : user.getUsername(), roleId, roleName,
                roleLevel, serverId, serverName, vipLevel, dataType, roleCareer, roleSex, roleCreateTime, fight, moneyNum);
        // The same values go out twice: positionally to onUserInfoReport above, and as a JSON
        // event named by eventType.
        JSONObject data = new JSONObject();
        try {
            data.put("dataType", dataType);
            data.put("additional_parameters", additionalParameters);
            data.put("serverID", serverId);
            data.put("serverName", serverName);
            data.put("userId", userId);
            data.put("roleID", roleId);
            data.put("roleName", roleName);
            data.put("roleLevel", roleLevel);
            data.put("role_career", roleCareer);
            data.put("role_sex", roleSex);
            data.put("role_create_time", roleCreateTime);
            data.put("fight", fight);
            data.put("vip_level", vipLevel);
            data.put("moneyNum", moneyNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReportUtils.getDefault().onReport(eventType, data);
    }

    /**
     * 一键登录：经 TwOneLoginHelper 取得 token（OneLogin 的 id 取自 meta-data ELTATOR_ONELOGIN_APPID），
     * 交给 SDK 接口换取登录信息；登录后开启悬浮球，失败时提示玩家
     */
    public void login(final Activity activity) {
        final TwOneLoginHelper helper = TwOneLoginHelper.getInstance();
        // A fresh listener replaces the previous one on each call, so callbacks use the Activity
        // from the latest login call.
        helper.setAbstractTwOneLoginListener(new AbstractTwOneLoginListener() {
            @Override
            public void onPreGetTokenSuccess(String number, boolean shouldRequestToken) {
                // The authorization page is opened only when the helper asks for it after
                // pre-fetching.
                if (shouldRequestToken) {
                    requestOneLoginToken(activity);
                }
            }

            @Override
            public void onPreGetTokenFail(int status, String error_data) {
                ToastUtils.toastLongShow(activity, "一键登录失败：" + status + " " + error_data);
            }

            @Override
            public void onRequestTokenSuccess(String processId, String token, String authCode) {
                requestLogin(activity, processId, token, authCode);
            }

            @Override
            public void onRequestTokenFail(int status, String errorData) {
                if (status != -2) { // -2 预取号已过期：TwOneLoginHelper 重新预取号，成功后再拉起授权页
                    ToastUtils.toastLongShow(activity, "一键登录失败：" + status + " " + errorData);
                }
            }
        });
        // Runs once per TwAPI instance; the app id comes from meta-data and is "" when absent.
        if (!mOneLoginInit) {
            helper.init(activity, CommonFunctionUtils.getMetaData(activity, "ELTATOR_ONELOGIN_APPID"));
            mOneLoginInit = true;
        }
        // A still-valid pre-fetch goes straight to the authorization page; otherwise
        // preGetToken(true) pre-fetches and onPreGetTokenSuccess continues the flow.
        if (helper.isPreGetTokenResultValidate()) {
            requestOneLoginToken(activity);
        } else {
            helper.preGetToken(true);
        }
    }

    /**
     * 拉起授权页：init 返回 regHidden 为 1 时隐藏注册，有隐私协议地址时用它
     */
    private void requestOneLoginToken(Activity activity) {
        // Reads the init answer that TWSDK.requestInit cached. It is null before init completes,
        // in which case registration is not hidden and the overload without a privacy URL is used.
        InitBean init = InitBean.obj(activity);
        boolean hideRegister = init != null && init.getRegHidden() == 1;
        if (init != null && !TextUtils.isEmpty(init.getUserPrivacyUrl())) {
            TwOneLoginHelper.getInstance().requestToken(activity, init.getUserPrivacyUrl(), hideRegister);
        } else {
            TwOneLoginHelper.getInstance().requestToken(activity, hideRegister);
        }
    }

    /**
     * token 换取登录信息：成为 TwBaseInfo.gTwLoginReturn、TWSDK 的用户和 login_session（JSON 的 Base64）
     */
    private void requestLogin(final Activity activity, String processId, String token, String authCode) {
        // Unlike TWSDK's sdkPost, this request sends no version or os parameter.
        TwHttpUtils.getInstance().postBASE_URL().addDo("onekey_login")
                .addParams("appid", TwBaseInfo.gAppId)
                .addParams("channelid", TwBaseInfo.gChannelId)
                .addParams("agentid", CommonFunctionUtils.getAgentId(activity))
                .addParams("siteid", CommonFunctionUtils.getSiteId(activity))
                .addParams("process_id", processId)
                .addParams("token", token)
                .addParams("authcode", authCode)
                .build().execute(new CallBackAdapter<JsonObject>(JsonObject.class) {
                    @Override
                    protected void onNext(JsonObject answer) {
                        Gson gson = new Gson();
                        LoginReturn loginReturn = gson.fromJson(answer, LoginReturn.class);
                        // A ret other than 1, or an empty uid, is handled like a request error, so
                        // no user is set and the player sees the failure toast.
                        if (loginReturn.getRet() != 1 || TextUtils.isEmpty(loginReturn.getUid())) {
                            onError(loginReturn.getRet(), loginReturn.getMsg());
                            return;
                        }
                        // The session id from the answer becomes the user's token.
                        TwUser user = new TwUser(loginReturn.getUid(), loginReturn.getUname(), loginReturn.getSessionid());
                        user.setCurrDomain(loginReturn.getCurrDomain());
                        // answer.get returns null when the key is missing, and Gson then yields a
                        // null config.
                        user.setFloat_window_config(gson.fromJson(answer.get("float_window_config"),
                                TwUser.FloatWindowConfig.class));
                        TwBaseInfo.gTwLoginReturn = loginReturn;
                        TWSDK.getInstance().setUser(user);
                        // The whole answer is stored, turned into bytes with the platform default
                        // charset and then Base64-encoded.
                        SPUtils.put(activity, "login_session", RSAUtils.Base64Utils.encode(answer.toString().getBytes()));
                        LogReportUtils.getDefault().onLoginReport(user.getUsername(), user.getUserID());
                        // The float view starts only after the user has been set.
                        TwFloatViewManager.getInstance().startFloatView(activity);
                    }

                    @Override
                    protected void onError(int code, String message) {
                        super.onError(code, message);
                        ToastUtils.toastLongShow(activity, "登录失败：" + message);
                    }
                });
    }
}
