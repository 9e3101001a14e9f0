/*
 * Implements every IReport callback with an empty body, so a reporting channel can extend it and
 * override only the events it cares about; any call it does not override is silently ignored. The
 * class holds no state and none of its methods return a value, so the order in which callers
 * invoke the lifecycle, login, payment and event methods has no effect here.
 */
package com.eltator.report.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.logreport.IReport;

import org.json.JSONObject;

/**
 * IReport 的空实现，子类按需重写
 */
public abstract class AbstractReport implements IReport {

    @Override
    public void initLogReport(Application application) {

    }

    @Override
    public void onExtension(JSONObject jsonObject) {

    }

    @Override
    public void onCreateReport(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onNewIntentReport(Intent intent) {

    }

    @Override
    public void onRestartReport() {

    }

    @Override
    public void onResumeReport() {

    }

    @Override
    public void onPauseReport() {

    }

    @Override
    public void onStopReport() {

    }

    @Override
    public void onLoginReport(String uniqueId, String userId) {

    }

    @Override
    public void onLogoutResult() {

    }

    @Override
    public void onDestroyReport() {

    }

    @Override
    public void onActivityResultReport(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChangedReport(Configuration newConfig) {

    }

    /**
     * The varargs carry whatever extra order data the caller passes; their layout is fixed only
     * between the caller and the overriding subclass.
     */
    @Override
    public void onOrderReport(TWPayParams twPayParams, Object... args) {

    }

    @Override
    public void onPayReport(TWPayParams twPayParams, String orderId, boolean isSuccess) {

    }

    @Override
    public void onSaveInstanceStateReport(Bundle outState) {

    }

    @Override
    public void onRegisterReport(FastRegResult registerResult, Object... extra) {

    }

    @Override
    public void onExitResult(Object... args) {

    }

    @Override
    public void onUserInfoReport(String accountId, String accountName, String roleId, String roleName,
                                 String roleLevel, String serverId, String serverName, String vipLevel,
                                 Object... args) {

    }

    @Override
    public void onReport(String event, JSONObject args) {

    }

    /**
     * Takes the same event name and JSON as onReport; any difference in handling is left to the
     * subclass, since both are empty here.
     */
    @Override
    public void onIntervalReport(String event, JSONObject args) {

    }
}
