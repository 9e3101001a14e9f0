/*
 * Carries one report record: an int id, user id and name, trace, click id, click time, a free-form
 * extra-parameter string and the isRightNow flag. Values go in through the all-args constructor or
 * the setters and come back out through the getters; nothing is checked or transformed on the way.
 */
package com.eltator.reportbus.pojo;

public class Report {

    /**
     * Leaves every field at its Java default: id and clickTime are 0, the strings are null and
     * isRightNow is false, so the setters must fill in whatever the caller needs.
     */
    public Report(){
        // just fake a constructor
    }
    /**
     * Copies the eight arguments into the matching fields as given, so null strings and negative
     * times are stored unchanged.
     */
    public Report(int id, String userId, String userName, String trace, String clickId,
                  long clickTime,String additionalParameters, boolean isRightNow){
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.trace = trace;
        this.clickId = clickId;
        this.clickTime = clickTime;
        this.additionalParameters = additionalParameters;
        this.isRightNow = isRightNow;
    }
    private int id;
    /**
     * 用户id
     */
    private String userId;
    /**
     * 用户名
     */
    private String userName;

    private String trace;

    private String clickId;
    /**
     * 点击时间
     */
    private long clickTime;
    /**
     * 额外的参数
     */
    private String additionalParameters;

    /**
     * Read through isRightNow() and written through setRightNow(), the boolean accessor pattern,
     * not getIsRightNow.
     */
    private boolean isRightNow;

    public String getAdditionalParameters() {
        return additionalParameters;
    }

    public String getClickId() {
        return clickId;
    }

    public long getClickTime() {
        return clickTime;
    }

    public int getId() {
        return id;
    }

    public String getTrace() {
        return trace;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setRightNow(boolean rightNow) {
        isRightNow = rightNow;
    }

    public boolean isRightNow() {
        return isRightNow;
    }

    public void setAdditionalParameters(String additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
