/*
 * Fans out each SDK report call to every registered IReport. A single lazily created instance
 * keeps the list, addReport registers implementations, and each init or on method loops over the
 * list calling the same method on each one in registration order. The list is copy-on-write, so
 * registering during a dispatch does not disturb the loop in progress.
 */
package com.eltator.logreport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.net.model.FastRegResult;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 上报分发：保存注册的 IReport 实现，把 SDK 的每个上报调用交给所有实现
 */
public class LogReportUtils {

	/**
	 * volatile is needed for the double-checked locking in getDefault, so another thread cannot
	 * see a partly built instance.
	 */
	private static volatile LogReportUtils defaultInstance;

	/**
	 * Iteration works on a snapshot, so adding or removing during a loop neither throws
	 * ConcurrentModificationException nor changes that loop.
	 */
	private final List<IReport> reports = new CopyOnWriteArrayList<>();

	/**
	 * Private, so the only instance comes from getDefault.
	 */
	private LogReportUtils() {
	}

	public static LogReportUtils getDefault() {
		if (defaultInstance == null) {
			synchronized (LogReportUtils.class) {
				if (defaultInstance == null) {
					defaultInstance = new LogReportUtils();
				}
			}
		}
		return defaultInstance;
	}

	/**
	 * 注册上报实现；同一类的实现只保留最后注册的一个（SDK 重复初始化时不重复上报）
	 */
	public LogReportUtils addReport(IReport report) {
		// Removing inside the loop works because the iterator reads a snapshot. Classes are
		// compared exactly, so a subclass counts as a different kind. Example: adding A, then B,
		// then a second A leaves [B, A].
		for (IReport registered : reports) {
			if (registered.getClass() == report.getClass()) {
				reports.remove(registered);
			}
		}
		reports.add(report);
		// Returns this so registrations can be chained.
		return this;
	}

	/**
	 * Reaches only the reports already added; a report added later misses this call.
	 */
	public void initLogReport(Application application) {
		for (IReport report : reports) {
			report.initLogReport(application);
		}
	}

	public void onCreateReport(Activity activity, Bundle savedInstanceState) {
		for (IReport report : reports) {
			report.onCreateReport(activity, savedInstanceState);
		}
	}

	public void onResumeReport() {
		for (IReport report : reports) {
			report.onResumeReport();
		}
	}

	public void onPauseReport() {
		for (IReport report : reports) {
			report.onPauseReport();
		}
	}

	public void onDestroyReport() {
		for (IReport report : reports) {
			report.onDestroyReport();
		}
	}

	public void onActivityResultReport(int requestCode, int resultCode, Intent data) {
		for (IReport report : reports) {
			report.onActivityResultReport(requestCode, resultCode, data);
		}
	}

	public void onLoginReport(String uniqueId, String userId) {
		for (IReport report : reports) {
			report.onLoginReport(uniqueId, userId);
		}
	}

	public void onLogoutResult() {
		for (IReport report : reports) {
			report.onLogoutResult();
		}
	}

	/**
	 * The varargs array is passed on unchanged, so every report receives the same array object.
	 */
	public void onRegisterReport(FastRegResult registerResult, Object... extra) {
		for (IReport report : reports) {
			report.onRegisterReport(registerResult, extra);
		}
	}

	public void onOrderReport(TWPayParams twPayParams, Object... args) {
		for (IReport report : reports) {
			report.onOrderReport(twPayParams, args);
		}
	}

	public void onPayReport(TWPayParams twPayParams, String orderId, boolean isSuccess) {
		for (IReport report : reports) {
			report.onPayReport(twPayParams, orderId, isSuccess);
		}
	}

	public void onUserInfoReport(String accountId, String accountName, String roleId, String roleName,
								 String roleLevel, String serverId, String serverName, String vipLevel,
								 Object... args) {
		for (IReport report : reports) {
			report.onUserInfoReport(accountId, accountName, roleId, roleName, roleLevel, serverId,
					serverName, vipLevel, args);
		}
	}

	public void onReport(String event, JSONObject args) {
		for (IReport report : reports) {
			report.onReport(event, args);
		}
	}

	public void onIntervalReport(String event) {
		// Forwards with null args to the two-argument form.
		onIntervalReport(event, null);
	}

	public void onIntervalReport(String event, JSONObject args) {
		for (IReport report : reports) {
			report.onIntervalReport(event, args);
		}
	}
}
