/*
 * Abstract set of report hooks for activity lifecycle, activity results, exit, events, pause,
 * registration and state saving.
 */
package com.eltator.logreport;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.logreport.sdk.RegisterEvent;

import java.util.Objects;

/**
 * 上报构建基类，声明各上报回调，由 LogReportAdapter 给出空实现
 */
public abstract class LogReportBuild {

	/**
	 * Destroy, restart, stop and new-intent hooks are protected, so only subclasses and this
	 * package can call them; the rest are public.
	 */
	protected abstract void onDestroyReport();

	protected abstract void onRestartReport();

	protected abstract void onStopReport();

	protected abstract void onNewIntentReport(Intent intent);

	public abstract void onConfigurationChangedReport(Configuration newConfig);

	public abstract void onActivityResultReport(int requestCode, int resultCode, Intent data);

	public abstract void onExitResult();

	public abstract void onEventReport(Objects objects);

	public abstract void onPauseReport();

	public abstract void onRegisterReport(FastRegResult registerResult, RegisterEvent event);

	/**
	 * Same as the overload above, with the role id added.
	 */
	public abstract void onRegisterReport(FastRegResult registerResult, RegisterEvent event, String roleId);

	public abstract void onSaveInstanceStateReport(Bundle outState);
}
