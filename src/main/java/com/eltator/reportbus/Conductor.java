/*
 * Turns a public event call into a queued message for the RoadWorker. Each event method copies the
 * shared game parameter map, adds the event id, trace type and current time in seconds, and adds
 * the ext JSON when one is given. It then delivers the map with a message code: ACTION for
 * ordinary and purchase events, INTERVAL_ACTION for interval events, ONLINE and OFFLINE for
 * presence. The worker comes from Inspector, so ReportBus.init must have completed first. Until
 * then getRoadWorker has nothing to return.
 */
package com.eltator.reportbus;

import com.eltator.reportbus.async.RoadWorker;
import com.eltator.reportbus.util.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public class Conductor {

    @SuppressWarnings("unchecked")
    public static void onBus(IGameParam gameParam, String data,
                             JSONObject extJson) {
        // A missing IGameParam and a null map are handled the same way: the error is logged and
        // the event is dropped.
        HashMap<String, String> gameParams = gameParam == null ? null : gameParam.getGameParams();
        if (gameParams == null) {
            Logger.e("GameParams are null");
            return;
        }
        // The shallow clone keeps the per-event keys out of the shared map, so the next event
        // starts from only the game's parameters. Sharing the String values is harmless because
        // strings cannot change. If the shared map already holds any of the keys written below,
        // the event's value replaces it in the copy only.
        HashMap<String, String> dataMap = (HashMap<String, String>) gameParams.clone();
        // Example: shared {appid=7} and data "login" give {appid=7, click_id=login, trace=usually,
        // click_time=<seconds>}.
        dataMap.put(ActionParam.Key.CATEGORY, data);
        dataMap.put(ActionParam.Key.TRACE, ActionParam.Value.USUALLY_TRACE);
        dataMap.put(ActionParam.Key.ACTION_TIME, String.valueOf(ActionParam.Value.getCurrentTime()));
        // With a null extJson no ext entry is written, but an additional_parameters value already
        // present in the shared map is carried over unchanged.
        if (extJson != null) {
            dataMap.put(ActionParam.Key.EXT, extJson.toString());
        }
        Inspector.getInspector().getRoadWorker().deliverMessage
                (RoadWorker.ACTION, dataMap);
    }

    @SuppressWarnings("unchecked")
    public static void onIntervalBus(IGameParam gameParam, String data, JSONObject extJson) {
        HashMap<String, String> gameParams = gameParam == null ? null : gameParam.getGameParams();
        if (gameParams == null) {
            Logger.e("GameParams are null");
            return;
        }
        HashMap<String, String> dataMap = (HashMap<String, String>) gameParams.clone();
        dataMap.put(ActionParam.Key.CATEGORY, data);
        dataMap.put(ActionParam.Key.TRACE, ActionParam.Value.USUALLY_TRACE);
        dataMap.put(ActionParam.Key.ACTION_TIME, String.valueOf(ActionParam.Value.getCurrentTime()));
        if (extJson != null) {
            dataMap.put(ActionParam.Key.EXT, extJson.toString());
        }
        Inspector.getInspector().getRoadWorker().deliverMessage
                (RoadWorker.INTERVAL_ACTION, dataMap);
    }

    @SuppressWarnings("unchecked")
    public static void onLine(IGameParam gameParam) {
        HashMap<String, String> gameParams = gameParam == null ? null : gameParam.getGameParams();
        if (gameParams == null) {
            Logger.e("GameParams are null");
            return;
        }
        HashMap<String, String> dataMap = (HashMap<String, String>) gameParams.clone();
        // Online messages carry only the copied game parameters, with no event id, trace or time
        // added.
        Inspector.getInspector().getRoadWorker().deliverMessage
                (RoadWorker.ONLINE, dataMap);

    }

    public static void offLine() {
        // Offline messages carry no map at all, so no game parameters are needed.
        Inspector.getInspector().getRoadWorker().deliverMessage(
                RoadWorker.OFFLINE, null);
    }

    @SuppressWarnings("unchecked")
    public static void onPurchase(IGameParam gameParam, String data, JSONObject extJson) {
        HashMap<String, String> gameParams = gameParam == null ? null : gameParam.getGameParams();
        if (gameParams == null) {
            Logger.e("GameParams are null");
            return;
        }
        HashMap<String, String> dataMap = (HashMap<String, String>) gameParams.clone();
        dataMap.put(ActionParam.Key.CATEGORY, data);
        // Differs from onBus only in the trace value, which marks the map as a purchase. It still
        // uses the ACTION message code.
        dataMap.put(ActionParam.Key.TRACE, ActionParam.Value.PAY_TRACE);
        dataMap.put(ActionParam.Key.ACTION_TIME, String.valueOf(ActionParam.Value.getCurrentTime()));
        if (extJson != null) {
            dataMap.put(ActionParam.Key.EXT, extJson.toString());
        }
        Inspector.getInspector().getRoadWorker().deliverMessage
                (RoadWorker.ACTION, dataMap);
    }

    public static void setSessionTime(long sessionTime) {
        // Before initialization the request is logged and discarded, not stored for later. After
        // it, BusDriver.setSessionTime keeps only values above 60 seconds.
        if (!Inspector.getInspector().isIsInitialized()) {
            Logger.i("it's not Initialized!");
            return;
        }
        Inspector.getInspector().getDriver().setSessionTime(sessionTime);
    }

    public static void skipSession(boolean skipSession) {
        if (!Inspector.getInspector().isIsInitialized()) {
            Logger.i("it's not Initialized!");
            return;
        }
        Inspector.getInspector().getDriver().setSkipSession(skipSession);
    }
}
