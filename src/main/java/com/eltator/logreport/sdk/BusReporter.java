/*
 * Feeds the SDK's reporting callbacks into ReportBus. onCreateReport initializes the bus, sets
 * game, OAID and session settings, registers an observer that acts on heartbeat replies, and
 * schedules a first-start or start event one second later. Login and logout put the bus on or off
 * line and record isLogin, which later session-setting and heartbeat events check before calling
 * ReportBus.onLine again. onReport routes events by name: session time, purchase, heartbeat, or
 * anything else as a generic bus event.
 */
package com.eltator.logreport.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.dialog.TwAntiOauthNoticeDialog;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.logreport.action.ReportAction;
import com.eltator.report.base.AbstractReport;
import com.eltator.reportbus.BusDriver;
import com.eltator.reportbus.ReportBus;
import com.eltator.reportbus.async.observer.IReportObserver;
import com.eltator.reportbus.util.Logger;
import com.eltator.reportbus.util.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class BusReporter extends AbstractReport {
	/**
	 * Set by onLoginReport, cleared by onLogoutResult; gates the onLine calls in onReport.
	 */
	private boolean isLogin = false;
	/**
	 * Whether the bus skips sessions; onReport recomputes it as SDK_SESSION_TIME below 60000 ms.
	 */
	private boolean SDK_SESSION = true;
	private long SDK_SESSION_TIME = 60000;

	@Override
	public void onCreateReport(Activity activity, Bundle savedInstanceState) {
		super.onCreateReport(activity, savedInstanceState);
		initBusReporter(activity);
		ReportBus.setGameParam(new GameParam());
		ReportBus.setOaid(TwBaseInfo.gOAId);
		// 是否跳过session,如果上线时间小于SDK_SESSION_TIME 就过滤上报间隔db内置处理
		ReportBus.skipSession(SDK_SESSION);
		ReportBus.setSessionTime(SDK_SESSION_TIME);
		ReportBus.addBusObserver(new IReportObserver() {
			@Override
			public void onDataArrived(String report) {
				Logger.i("ReportBus :" + report);
			}

			@Override
			public void onHeartArrived(String report) {
				// 根据心跳下发的指令处理session、弹窗、登出或退出
				if (report != null) {
					final HeartResult heartResult = JsonUtils.fromJson(report, HeartResult.class);
					// A finishing Activity gets no dialog, toast or logout, but the heartbeat is
					// still logged below.
					if (activity != null && !activity.isFinishing() && heartResult != null) {
						// Only turns skipping on; nothing in this observer turns it back off.
						if (heartResult.getSkipSession() == 1) {
							ReportBus.skipSession(true);
						}
						if (!TextUtils.isEmpty(heartResult.getPlayero())) {
							if (heartResult.getPlayero().equals("dialog")) {
								TwAntiOauthNoticeDialog.show(activity,
										heartResult.getWrapper().getAntiOauthContent(),
										heartResult.getWrapper().getMsge());
							} else if (heartResult.getPlayero().equals("user_logout")) {
								ToastUtils.toastLongShow(activity,"亲爱的玩家，您好！账号异常，如有需要请联系客服");
								TwAPI.getInstance().logout(activity);
							} else if (heartResult.getPlayero().equals("app_logout")) {
								ToastUtils.toastLongShow(activity, "亲爱的玩家，您好！账号异常，如有需要请联系客服");
								// The process exits 6000 ms after the toast, posted on the
								// main-thread handler.
								TWSDK.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
									@Override
									public void run() {
										System.exit(0);
									}
								}, 6000);
							}
						}
					}
				}
				Logger.i("heart:" + report);
			}
		});
		TWSDK.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The flag reads true when absent and is stored false right after, so this branch
				// runs once per app data.
				if ((Boolean) SPUtils.get(activity, ReportAction.SDK_FLAG_FIRST_START, true)) {
					ReportBus.onBus(ReportAction.SDK_FIRST_START);
					SPUtils.put(activity,ReportAction.SDK_FLAG_FIRST_START, false);
				} else {
					ReportBus.onBus(ReportAction.SDK_START);
				}
			}
		},1000);
	}

	@Override
	public void onIntervalReport(String event, JSONObject args) {
		super.onIntervalReport(event, args);
		ReportBus.onIntervalBus(event, args);
	}

	private void initBusReporter(Context context) {
		// Init errors are only logged; onCreateReport goes on with the setters regardless.
		ReportBus.init(context, new BusDriver.Builder()
						.setDebug(true)
						.skipMemoryCache(true)   //是否跳过memory DB
						.setSkipSession(true)
						.setUrlConfig(UrlConfig.createUriConfig(BaseService.EVENT_TRACE, BaseService.HEART))
						.build(),
				new ReportBus.InitCallback() {
					@Override
					public void onError(String reason) {
						TwLogUtils.i(reason);
					}

					@Override
					public void onSuccess() {
						Logger.i("BusReporter 初始化成功");
					}
				});
	}

	@Override
	public void onLoginReport(String uniqueId, String userId) {
		super.onLoginReport(uniqueId, userId);
		Logger.i(userId);
		// Arguments go in as userId then uniqueId, the reverse of this method's parameter order.
		ReportBus.setUserUniqueId(userId, uniqueId);
		ReportBus.onLine();
		isLogin = true;
	}

	@Override
	public void onLogoutResult() {
		super.onLogoutResult();
		ReportBus.offLine();
		isLogin = false;
	}

	@Override
	public void onReport(String event, JSONObject args) {
		super.onReport(event, args);
		// A session event with null args fails this test and falls through to the generic onBus
		// branch.
		if (ReportAction.SDK_SESSION.equals(event) && args != null) {
			Logger.i(ReportAction.SDK_SESSION);
			try {
				// getLong throws before any field changes when the key is missing or not numeric,
				// so the old settings remain.
				SDK_SESSION_TIME = args.getLong(ReportAction.SDK_SESSION);
				Logger.i("SDK_SESSION_TIME = " + SDK_SESSION_TIME);
				// 是否跳过session,如果上线时间小于SDK_SESSION_TIME 就过滤上报间隔db内置处理
				SDK_SESSION = SDK_SESSION_TIME < 60 * 1000;
				ReportBus.skipSession(SDK_SESSION);
				ReportBus.setSessionTime(SDK_SESSION_TIME);
				if (isLogin) {
					ReportBus.onLine();
				}
			} catch (JSONException e) {
				Logger.i(e.getMessage());
			}
		} else if (ReportAction.SDK_PURCHASE.equals(event)) {
			Logger.i(ReportAction.SDK_PURCHASE);
			if (args != null) {
				// optString yields an empty event name when the id key is absent.
				String sdk_PURCHASE = args.optString(ReportAction.SDK_PURCHASE_ID);
				args.remove(ReportAction.SDK_PURCHASE_ID);
				event = sdk_PURCHASE;
			}
			// With null args the event stays SDK_PURCHASE.
			ReportBus.onPurchase(event, args);
		} else if (ReportAction.SDK_HEARD.equals((event))) {
			if (isLogin) {
				ReportBus.onLine();
			}
		} else {
			// Numeric codes from ReportAction and any other names end up here.
			ReportBus.onBus(event,args);
		}
	}

}
