/*
 * Declares the callbacks an SDK reporter receives: one-time setup with the Application, Activity
 * lifecycle hooks, account events (register, login, logout, exit), role info, order and payment
 * results, and named events carrying JSON.
 */
package com.eltator.logreport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.net.model.FastRegResult;

import org.json.JSONObject;

public interface IReport {

	void initLogReport(Application application);

	/**
	 * Receives an extra JSON object whose keys are up to each implementation.
	 */
	void onExtension(JSONObject jsonObject);

	/**
	 * create
	 */
	void onCreateReport(Activity activity, Bundle savedInstanceState);

	/**
	 * onNewIntentReport
	 */
	void onNewIntentReport(Intent intent);

	/**
	 * restart
	 */
	void onRestartReport();

	/**
	 * resume
	 */
	void onResumeReport();

	/**
	 * pause
	 */
	void onPauseReport();

	/**
	 * stop
	 */
	void onStopReport();

	/**
	 * 登录上报
	 */
	void onLoginReport(String uniqueId, String userId);

	/**
	 * 登出上报
	 */
	void onLogoutResult();

	/**
	 * destroy
	 */
	void onDestroyReport();

	void onActivityResultReport(int requestCode, int resultCode, Intent data);

	void onConfigurationChangedReport(Configuration newConfig);

	void onOrderReport(final TWPayParams twPayParams, Object ...args);

	/**
	 * orderId and isSuccess describe the outcome of the payment described by twPayParams.
	 */
	void onPayReport(TWPayParams twPayParams, String orderId, boolean isSuccess);

	void onSaveInstanceStateReport(Bundle outState);

	/**
	 * 注册上报
	 *
	 * @param registerResult 注册返回
	 */
	void onRegisterReport(FastRegResult registerResult, Object ...extra);

	void onExitResult(Object... args);

	/**
	 * 角色信息上报
	 */
	void onUserInfoReport(String accountId, String accountName, String roleId,
						  String roleName, String roleLevel, String serverId, String serverName,
						  String vipLevel, Object... args);

	/**
	 * In BusReporter the event name picks session, purchase, heartbeat or generic handling.
	 */
	void onReport(String event, JSONObject args);

	/**
	 * For events sent at intervals; BusReporter hands these straight to ReportBus.onIntervalBus.
	 */
	void onIntervalReport(String event, JSONObject args);
}
