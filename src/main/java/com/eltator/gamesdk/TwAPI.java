package com.eltator.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.activity.TwDialogWebActivity;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.PayOrderParam;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.logreport.LogReportUtils;
import com.eltator.logreport.action.ReportAction;
import com.eltator.mobile.eventbus.LogoutEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 对游戏提供的接口
 */
public class TwAPI {

    private static volatile TwAPI instance;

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
     * 登出：清除登录用户与本地登录信息，上报登出并通知游戏（LogoutEvent）
     */
    public void logout(Activity activity) {
        TWSDK.getInstance().setUser(null);
        TwBaseInfo.gTwLoginReturn = null;
        SPUtils.remove(activity, "login_session");
        LogReportUtils.getDefault().onLogoutResult();
        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * 支付：向 SDK 接口下单，打开返回的支付页面，并上报下单
     */
    public void pay(final Activity activity, final TWPayParams params) {
        TwUser user = TWSDK.getInstance().getUser();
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
                .addParams("serverid", params.getServerId())
                .addParams("roleid", params.getRoleId())
                .addParams("rolename", params.getRoleName())
                .addParams("ext", params.getExtension())
                .build().execute(new CallBackAdapter<PayOrderParam>(PayOrderParam.class) {
                    @Override
                    protected void onNext(PayOrderParam order) {
                        if (order.getRet() != 1 || TextUtils.isEmpty(order.getOrderString())) {
                            ToastUtils.toastLongShow(activity, TextUtils.isEmpty(order.getMsg()) ? "下单失败" : order.getMsg());
                            return;
                        }
                        activity.startActivity(new Intent(activity, TwDialogWebActivity.class)
                                .putExtra("url", order.getOrderString()));
                        LogReportUtils.getDefault().onOrderReport(params);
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
        TwUser user = TWSDK.getInstance().getUser();
        LogReportUtils.getDefault().onUserInfoReport(userId, user == null ? "" : user.getUsername(), roleId, roleName,
                roleLevel, serverId, serverName, vipLevel, dataType, roleCareer, roleSex, roleCreateTime, fight, moneyNum);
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
}
