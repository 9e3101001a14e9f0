package com.eltator.gamesdk;

import android.app.Activity;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.floatView.TwFloatViewManager;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.LogoutEvent;

import de.greenrobot.event.EventBus;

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
     * 登出：清除登录用户与本地登录信息，销毁悬浮球，上报登出并通知游戏（LogoutEvent）
     */
    public void logout(Activity activity) {
        TWSDK.getInstance().setUser(null);
        TwBaseInfo.gTwLoginReturn = null;
        SPUtils.remove(activity, "login_session");
        TwFloatViewManager.getInstance().onDestroyFloatView();
        LogReportUtils.getDefault().onLogoutResult();
        EventBus.getDefault().post(new LogoutEvent());
    }
}
