package com.eltator.reportbus.async.observer;

public interface IReportObserver {

    /**
     * the server's answer to a report upload
     */
    void onDataArrived(String result);

    /**
     * the server's answer to a heartbeat
     */
    void onHeartArrived(String result);
}
