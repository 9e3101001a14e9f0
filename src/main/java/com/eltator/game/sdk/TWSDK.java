package com.eltator.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;

/**
 * SDK 的状态：游戏的 Activity、Application、主线程 Handler 与当前登录的用户
 */
public class TWSDK {
    private static TWSDK sInstance;

    private Activity mContext;
    private Application mApplication;
    private Handler mMainThreadHandler;
    private TwUser mUser;

    public static synchronized TWSDK getInstance() {
        if (sInstance == null) {
            sInstance = new TWSDK();
        }
        return sInstance;
    }

    /**
     * 游戏在其 Activity 的 onCreate 中调用
     */
    public void init(Activity activity, String appId) {
        mContext = activity;
        mApplication = activity.getApplication();
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        TwBaseInfo.gContext = activity;
        TwBaseInfo.gAppId = appId;
        TwBaseInfo.gChannelId = CommonFunctionUtils.getMetaData(activity, "ELTATOR_CHANNELID");
    }

    /** 游戏的 Activity */
    public Activity getContext() {
        return mContext;
    }

    public Application getApplication() {
        return mApplication;
    }

    public Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    /** 当前登录的用户，未登录时为 null */
    public TwUser getUser() {
        return mUser;
    }

    public void setUser(TwUser user) {
        mUser = user;
    }
}
