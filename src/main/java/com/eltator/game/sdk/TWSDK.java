/*
 * Process-wide SDK state and the startup sequence. The game calls init from its Activity, which
 * records state through setContext, starts crash and log reporting, and then runs a two-step
 * server handshake. init_before yields the agreement and permission data, and only after the
 * permission flow succeeds is init requested and its answer cached. The lifecycle methods forward
 * to the float view and the log reporters; onResume also checks the result of an order whose pay
 * page was opened, which PayingReport records. State lives on the single instance and in
 * TwBaseInfo's static fields, so setContext must run before any request.
 */
package com.eltator.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.TwMobilePlatformApplication;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.floatView.TwFloatViewManager;
import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.EventInfo;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.UserCenterConfig;
import com.eltator.gamesdk.net.service.PayService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.versionupdates.VersionUpdateDialog;
import com.eltator.gamesdk.versionupdates.bean.VersionUpdateBean;
import com.eltator.logreport.LogReportUtils;
import com.eltator.logreport.sdk.BusReporter;
import com.eltator.mobile.bugly.Buglys;
import com.eltator.permissioncheck.PermissionDataManager;
import com.eltator.report.base.AbstractReport;
import com.eltator.report.base.impl.TWH5Report;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.landebex.boom.Boom;
import com.renreria.crash.ZDCrash;

/**
 * SDK 的状态：游戏的 Activity、Application、主线程 Handler 与当前登录的用户
 */
public class TWSDK {
    /**
     * Created lazily under the class lock in getInstance and never reset.
     */
    private static TWSDK sInstance;

    private Activity mContext;
    private Application mApplication;
    private Handler mMainThreadHandler;
    /**
     * Written by TwAPI.requestLogin and cleared by TwAPI.logout.
     */
    private TwUser mUser;
    /**
     * Non-null only while the agreement and permission flow started from init_before is running;
     * onPermissionSucc clears it.
     */
    private PermissionDataManager mPermissionDataManager;
    /** 已打开支付页、还未查询结果的订单 */
    private volatile TWPayParams mPayingParams;

    public static synchronized TWSDK getInstance() {
        if (sInstance == null) {
            sInstance = new TWSDK();
        }
        return sInstance;
    }

    /**
     * 游戏在其 Activity 的 onCreate 中调用：记下状态，启动崩溃收集、Boom、上报，
     * 然后请求 init_before，走完协议与权限流程后请求 init
     */
    public void init(Activity activity, String appId) {
        // setContext must come first, because sdkPost reads the app and channel ids it stores in
        // TwBaseInfo when the requests below are built.
        setContext(activity, appId);
        TwMobilePlatformApplication.getApp();
        Boom.init(mApplication, new TwBoomRequest());
        ZDCrash.getInstance().init(activity, appId);
        Buglys.init(mApplication);
        // PayingReport joins the report chain here; it is how TWSDK learns of orders placed
        // through TwAPI.pay.
        LogReportUtils.getDefault()
                .addReport(new BusReporter())
                .addReport(new TWH5Report(CommonFunctionUtils.getAgentId(activity)))
                .addReport(new PayingReport());
        LogReportUtils.getDefault().initLogReport(mApplication);
        LogReportUtils.getDefault().onCreateReport(activity, null);
        // Starts the asynchronous handshake, so init returns before the server answers.
        requestInitBefore(activity);
    }

    /**
     * 只记下 SDK 的状态（Activity、Application、主线程 Handler、TwBaseInfo），不启动任何东西
     */
    public void setContext(Activity activity, String appId) {
        mContext = activity;
        mApplication = activity.getApplication();
        // Main-looper handler that checkPayResult uses to bring the worker thread's result back to
        // the UI thread.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        TwBaseInfo.gContext = activity;
        TwBaseInfo.gAppId = appId;
        // Channel id from the manifest meta-data; it is "" when absent.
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

    public void onResume() {
        TwFloatViewManager.getInstance().onResume();
        LogReportUtils.getDefault().onResumeReport();
        // Returning from the pay page resumes this Activity, so each resume checks the pending
        // order.
        checkPayResult();
    }

    public void onPause() {
        TwFloatViewManager.getInstance().onPause();
        LogReportUtils.getDefault().onPauseReport();
    }

    public void onDestroy() {
        TwFloatViewManager.getInstance().onDestroyFloatView();
        LogReportUtils.getDefault().onDestroyReport();
        Boom.release();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the manager only while the permission flow is running; once it succeeds,
        // they go to the reporters alone.
        if (mPermissionDataManager != null) {
            mPermissionDataManager.onActivityResult(requestCode, resultCode, data);
        }
        LogReportUtils.getDefault().onActivityResultReport(requestCode, resultCode, data);
    }

    /**
     * Builds a POST to the base URL with the given do action, plus the parameters shared by
     * init_before and init: app, channel, agent and site ids, the app version and the os. It reads
     * TwBaseInfo, so setContext must have run.
     */
    private static TwHttpUtils.PostBuilder sdkPost(Activity activity, String doValue) {
        return TwHttpUtils.getInstance().postBASE_URL().addDo(doValue)
                .addParams("appid", TwBaseInfo.gAppId)
                .addParams("channelid", TwBaseInfo.gChannelId)
                .addParams("agentid", CommonFunctionUtils.getAgentId(activity))
                .addParams("siteid", CommonFunctionUtils.getSiteId(activity))
                .addParams("version", CommonFunctionUtils.getVersionName(activity))
                .addParams("os", "android");
    }

    private void requestInitBefore(final Activity activity) {
        sdkPost(activity, "init_before").build().execute(new CallBackAdapter<InitBeforeBean>(InitBeforeBean.class) {
            @Override
            protected void onNext(InitBeforeBean initBefore) {
                // A ret other than 1, or missing data, goes through onError so the player sees the
                // same failure toast as for a network error.
                if (initBefore.getRet() != 1 || initBefore.getData() == null) {
                    onError(initBefore.getRet(), initBefore.getMsg());
                    return;
                }
                // Kept in a field so that onActivityResult can forward results from the agreement
                // and permission screens to it.
                mPermissionDataManager = new PermissionDataManager(initBefore.getData());
                mPermissionDataManager.setPermissionListern(new PermissionDataManager.PermissionListern() {
                    @Override
                    public void onPermissionSucc(int code, String msg) {
                        Log.i("TWSDK", "permission " + code + " " + msg);
                        mPermissionDataManager = null; // 流程已完成：之后转来的 onActivityResult 不再检测权限、不再请求 init
                        requestInit(activity);
                    }

                    @Override
                    public void onPermissionReject(int code, String msg) {
                        // Rejection only logs. init is never requested on this path, so the
                        // handshake stops here until init is called again.
                        Log.w("TWSDK", "permission " + code + " " + msg);
                    }
                });
                // Starts the flow; one of the listener methods above reports how it ends.
                mPermissionDataManager.initShowAgreementDialog();
            }

            @Override
            protected void onError(int code, String message) {
                super.onError(code, message);
                ToastUtils.toastLongShow(activity, "初始化失败：" + message);
            }
        });
    }

    /**
     * init 的返回保存为 InitBean.obj 读取的 INITLOGINDATA；其中有更新（qg_config）时显示更新弹窗
     */
    private void requestInit(final Activity activity) {
        sdkPost(activity, "init").build().execute(new CallBackAdapter<JsonObject>(JsonObject.class) {
            @Override
            protected void onNext(JsonObject answer) {
                // The raw JsonObject is kept as well as parsed, because the whole answer is stored
                // as text, not only the fields of VersionUpdateBean.
                VersionUpdateBean init = new Gson().fromJson(answer, VersionUpdateBean.class);
                if (init.getRet() != 1) {
                    onError(init.getRet(), init.getMsg());
                    return;
                }
                SPUtils.put(activity, "INITLOGINDATA", answer.toString());
                VersionUpdateBean.QgConfigBean update = init.getQg_config();
                // The update dialog is shown only when is_qg is 1, an update block is present and
                // the Activity is not finishing.
                if (init.getIs_qg() == 1 && update != null && !activity.isFinishing()) {
                    Bundle args = new Bundle();
                    args.putString(VersionUpdateDialog.DOWNLOADPATH, update.getDownloadPath());
                    args.putString(VersionUpdateDialog.DOWNLOADTYPE, update.getDownloadType());
                    args.putString(VersionUpdateDialog.UPDATETIP, update.getUpdateTip());
                    args.putString(VersionUpdateDialog.UPDATETYPE, update.getUpdateType());
                    args.putString(VersionUpdateDialog.VERSIONNAME, update.getVersionName());
                    VersionUpdateDialog dialog = new VersionUpdateDialog();
                    dialog.setArguments(args);
                    dialog.show(activity.getFragmentManager(), "VersionUpdateDialog");
                }
                // These follow-up requests run whether or not an update dialog was shown.
                EventInfo.eventInfo(activity);
                UserCenterConfig.requestAndSave(activity);
            }

            @Override
            protected void onError(int code, String message) {
                super.onError(code, message);
                ToastUtils.toastLongShow(activity, "初始化失败：" + message);
            }
        });
    }

    /**
     * 从支付页回到游戏时查询订单结果（工作线程），在主线程交给 onPayReport
     */
    private void checkPayResult() {
        // The volatile field is read once into a local, so the check and the worker use the same
        // order even if PayingReport replaces it meanwhile.
        final TWPayParams params = mPayingParams;
        if (params == null) {
            return;
        }
        // Cleared before the query so each opened order is checked on one resume only; later
        // resumes do nothing until a new order is recorded.
        mPayingParams = null;
        // The query runs on a new thread, and the result is posted back through mMainThreadHandler
        // so onPayReport always runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A result of 1 counts as paid; any other value reports the order as unpaid.
                    final boolean paid = new PayService().getPayResult(params.getOrderID()) == 1;
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogReportUtils.getDefault().onPayReport(params, params.getOrderID(), paid);
                        }
                    });
                } catch (Exception e) {
                    // On failure the order is only logged, and because the field was already
                    // cleared it is not queried again on the next resume.
                    Log.e("TWSDK", "pay result of " + params.getOrderID() + ": " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 记下打开了支付页的订单（TwAPI.pay 下单成功后交给 LogReportUtils.onOrderReport）
     */
    private class PayingReport extends AbstractReport {
        @Override
        public void onOrderReport(TWPayParams twPayParams, Object... args) {
            // Overwrites any earlier pending order, so only the most recently opened pay page is
            // checked.
            mPayingParams = twPayParams;
        }
    }
}
