/*
 * Abstract base whose overrides of LogReportBuild hooks all have empty bodies, so a subclass
 * overrides only the events it reports and inherits no-ops for lifecycle, activity result,
 * configuration, exit, register and save-state callbacks.
 */
package com.eltator.logreport;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.logreport.sdk.RegisterEvent;

import java.util.Objects;

/**
 * 空实现的上报适配器，子类按需重写
 */
public abstract class LogReportAdapter extends LogReportBuild {

	@Override
	protected void onDestroyReport() {

	}

	@Override
	protected void onRestartReport() {

	}

	@Override
	protected void onStopReport() {

	}

	@Override
	protected void onNewIntentReport(Intent intent) {

	}

	@Override
	public void onConfigurationChangedReport(Configuration newConfig) {

	}

	@Override
	public void onActivityResultReport(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onExitResult() {

	}

	@Override
	public void onEventReport(Objects objects) {

	}

	@Override
	public void onPauseReport() {

	}


	@Override
	public void onRegisterReport(FastRegResult registerResult, RegisterEvent event) {

	}

	@Override
	public void onRegisterReport(FastRegResult registerResult, RegisterEvent event, String roleId) {

	}

	@Override
	public void onSaveInstanceStateReport(Bundle outState) {

	}
}
