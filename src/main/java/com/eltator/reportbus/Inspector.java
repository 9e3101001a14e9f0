/*
 * A single process-wide holder for the Application, the BusDriver settings and the RoadWorker,
 * which ReportBus and Conductor reach through getInspector. check runs the one-time setup: it
 * validates its arguments, stores the application context and driver, and sets the initialized
 * flag. It then reports success and creates and starts the worker. Every other class tests
 * isIsInitialized or simply reads these fields, so nothing works before check succeeds once.
 */
package com.eltator.reportbus;

import android.app.Application;
import android.content.Context;

import com.eltator.reportbus.async.RoadWorker;
import com.eltator.reportbus.util.Logger;
import com.eltator.reportbus.util.MilitaryBox;

public final class Inspector {
    /**
     * The field is volatile so that the double-checked lazy creation in getInspector never hands
     * out a partly built instance.
     */
    private static volatile Inspector inspector;
    private volatile Application application;
    private volatile BusDriver driver;
    private volatile RoadWorker roadWorker;
    private volatile boolean isInitialized = false;

    /**
     * Construction fails once an instance exists, so only the first construction succeeds.
     */
    private Inspector() {
        if (inspector != null) {
            throw new RuntimeException("no more Inspector's constructor!");
        }
    }

    public static Inspector getInspector() {
        if (inspector == null) {
            synchronized (Inspector.class) {
                if (inspector == null) {
                    inspector = new Inspector();
                }
            }
        }
        return inspector;
    }

    private void notifySuccess(ReportBus.InitCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void notifyError(ReportBus.InitCallback callback, String errorMsg) {
        if (callback != null) {
            callback.onError(errorMsg);
        }
    }


    /**
     * Synchronized, so two threads cannot initialize at the same time. A repeated call only logs
     * "init twice!" and returns, and it calls neither callback method.
     */
    public synchronized void check(Context context, BusDriver driver, ReportBus.InitCallback callback) {
        /**
         * 初始化只能进行一次
         */
        if (this.isInitialized) {
            Logger.e("init twice!");
            return;
        }
        /**
         * 两个一样都不能为null
         */
        if (context == null || driver == null) {
            RuntimeException runtimeException = new RuntimeException("Params are null!");
            Logger.e(runtimeException);
            notifyError(callback, runtimeException.getMessage());
            return;
        }
        // Missing permissions are only logged, and initialization goes on regardless. The general
        // group is checked only if the internet group passes, so at most one message appears.
        if (!MilitaryBox.isPermissionGroupRequested(context, MilitaryBox.INTERNET)) {
            String errorMsg = "internet permission group is required!";
            Logger.e(errorMsg);
        } else if (!MilitaryBox.isPermissionGroupRequested(context)) {
            String errorMsg = "PermissionGroup is required!";
            Logger.e(errorMsg);
        }
        // Only the application context is kept, so the Context passed in, such as an Activity, is
        // not held by this singleton.
        this.application = (Application) context.getApplicationContext();
        this.driver = driver;
        // The order matters to callers: the flag is set and onSuccess runs before the RoadWorker
        // exists, so getRoadWorker() still returns null inside onSuccess.
        this.isInitialized = true;
        Logger.i("init successfully!");
        notifySuccess(callback);
        roadWorker = new RoadWorker(driver);
        roadWorker.start();
    }

    public Application getApplication() {
        return application;
    }

    public BusDriver getDriver() {
        return driver;
    }

    public RoadWorker getRoadWorker() {
        return roadWorker;
    }

    public boolean isIsInitialized() {
        return isInitialized;
    }
}
