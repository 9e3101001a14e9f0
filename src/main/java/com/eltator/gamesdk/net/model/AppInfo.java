/*
 * Plain mutable holder for an app's name, version string and package name, plus a boolean user-app
 * flag, with a getter and setter for each.
 */
package com.eltator.gamesdk.net.model;

public class AppInfo {
    private String  app_name;
    private String  app_version;
    private String  packagename;
    private boolean isUserApp;   // app的类型属性

      public AppInfo() {
    }

    /**
     * Leaves isUserApp at its Java default of false; use the four-argument form or setUserApp to
     * set it.
     */
    public AppInfo(String app_name, String app_version, String packagename) {
        this.app_name = app_name;
        this.app_version = app_version;
        this.packagename = packagename;
    }

    public AppInfo(String app_name, String app_version, String packagename,boolean isUserApp) {
        this.app_name = app_name;
        this.app_version = app_version;
        this.packagename = packagename;
        this.isUserApp = isUserApp;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getPackagename() {
        return packagename;
    }

    public boolean isUserApp() {
        return isUserApp;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setUserApp(boolean userApp) {
        isUserApp = userApp;
    }

    @Override
    public String toString() {
        // Only name and version appear here; the package name and the user-app flag are left out
        // of the text.
        return "app_name : " + app_name + ", app_version : " + app_version;
    }
}
