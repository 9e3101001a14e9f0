/*
 * Sends two events to a fixed reporting endpoint and ignores every other IReport callback: a
 * payment, which carries the order id, and a registration, which carries nothing extra. Both go
 * through postEltaTor and are tagged with the ad id given to the constructor. All other lifecycle,
 * login and order hooks have empty bodies, so they send nothing.
 */
package com.eltator.report.base.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.logreport.IReport;

import org.json.JSONObject;

public class TWH5Report implements IReport{

    /**
     * The only constructor always assigns this field, so the initial value is never seen on an
     * instance, and a null argument is stored as null.
     */
    private  String adID="3";


    public TWH5Report(String ad_id){
        this.adID=ad_id;
    }

    /**
     * Builds one POST request with the given value passed to addDo and two parameters, ad_id and
     * ext, then executes it. Both report methods share this path and differ only in doValue and
     * extValue.
     */
    private void postEltaTor(String doValue,String extValue){
        TwHttpUtils.getInstance().post().url("https://report.game-sdk.example/api/sdk_up_data.php").addDo(doValue)
                .addParams("ad_id",adID).addParams("ext",extValue)
                .build().execute();
    }

    @Override
    public void initLogReport(Application context) {

    }

    @Override
    public void onActivityResultReport(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChangedReport(Configuration newConfig) {

    }

    @Override
    public void onCreateReport(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyReport() {

    }

    @Override
    public void onExitResult(Object... args) {

    }

    @Override
    public void onExtension(JSONObject extraObject) {

    }

    @Override
    public void onIntervalReport(String actionName, JSONObject data) {

    }

    @Override
    public void onLoginReport(String userId, String isLogin) {

    }

    @Override
    public void onLogoutResult() {

    }

    @Override
    public void onNewIntentReport(Intent intent) {

    }

    @Override
    public void onOrderReport(TWPayParams twPayParams, Object... args) {

    }

    @Override
    public void onPauseReport() {

    }

    @Override
    public void onPayReport(TWPayParams twPayParams, String psid, boolean isBind) {
        // twPayParams must be non-null, because its order id becomes the ext value; psid and
        // isBind are not read.
        postEltaTor("pay",twPayParams.getOrderID());
    }

    @Override
    public void onRegisterReport(FastRegResult fastRegResult, Object... args) {
        // Registration sends an empty ext, and fastRegResult is not read.
        postEltaTor("game_reg","");
    }

    @Override
    public void onReport(String actionName, JSONObject data) {

    }

    @Override
    public void onRestartReport() {

    }

    @Override
    public void onResumeReport() {

    }

    @Override
    public void onSaveInstanceStateReport(Bundle outState) {

    }

    @Override
    public void onStopReport() {

    }

    @Override
    public void onUserInfoReport(String uniqueId, String userId, String userName, String roleId, String roleName, String roleLevel, String serverId, String serverName, Object... args) {

    }

}
