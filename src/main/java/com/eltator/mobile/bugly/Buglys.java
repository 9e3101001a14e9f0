/*
 * Sets up Tencent Bugly crash reporting for the application: a UserStrategy is filled with
 * channel, app version and package name, then passed to initCrashReport together with the app id
 * and the debug flag set to true.
 */
package com.eltator.mobile.bugly;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Bugly错误
 */
public class Buglys {
    public static void init(Application mApplication) {
        CrashReport.UserStrategy strategy = new  CrashReport.UserStrategy(mApplication);
        try {
            PackageInfo appInfo = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);
            //渠道使用App的versionName
            strategy.setAppChannel( appInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the channel stays unset and initialization still proceeds.
            e.printStackTrace();
        }
        strategy.setAppVersion(CommonFunctionUtils.getVersionName(mApplication)); //App的版本

        strategy.setAppPackageName(mApplication.getPackageName());  //App的包名

        CrashReport.initCrashReport(mApplication.getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
    }
}
