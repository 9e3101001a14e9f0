/*
 * Static entry point for the game: it starts initialization, holds the shared IGameParam, and
 * forwards events. init passes the context, driver and optional callback to Inspector.check. The
 * shared parameter map is changed in place by the set and remove methods, and Conductor clones it
 * for every event. As a result, values set now appear in events sent later but not in events
 * already queued. The session settings are forwarded through Conductor and are ignored until
 * initialization has completed.
 */
package com.eltator.reportbus;

import android.content.Context;
import android.support.annotation.AnyThread;

import com.eltator.reportbus.async.observer.IReportObserver;
import com.eltator.reportbus.util.BusObserver;

import org.json.JSONObject;

@AnyThread
public final class ReportBus {

    private static DeviceParam deviceParam;
    /**
     * This is the single parameter holder that every event starts from; it stays null until
     * setGameParam receives a non-null value.
     */
    private static volatile IGameParam gameParam;

    public interface InitCallback {
        void onError(String errorMsg);

        void onSuccess();
    }

    /**
     * Observers are kept in one static BusObserver, so add and remove calls apply across the whole
     * process.
     */
    private static BusObserver busObserver = new BusObserver();

    public static void init(Context context, BusDriver driver) {
        Inspector.getInspector().check(context, driver, null);
    }

    public static void init(Context context, BusDriver driver, InitCallback callback) {
        Inspector.getInspector().check(context, driver, callback);
    }

    public static IGameParam getGameParam() {
        return gameParam;
    }

    public static BusObserver getBusObserver() {
        return busObserver;
    }

    public static void addBusObserver(IReportObserver observer) {
        busObserver.add(observer);
    }

    public static void removeBusObserver(IReportObserver observer) {
        busObserver.remove(observer);
    }

    public static void removeBusObservers() {
        busObserver.remove();
    }

    /**
     * Creates one instance on the first call and returns the same instance afterwards.
     * DeviceParam's methods are all static, so the instance adds no state.
     */
    public static DeviceParam getDeviceParam() {
        if (deviceParam == null) {
            deviceParam = new DeviceParam();
        }
        return deviceParam;
    }

    public static void setGameParam(IGameParam gameParam) {
        // The first non-null argument becomes the holder, and null arguments are ignored.
        if (ReportBus.gameParam == null && gameParam != null) {
            ReportBus.gameParam = gameParam;
        } else if (ReportBus.gameParam != null && ReportBus.gameParam.getGameParams() != null && gameParam != null &&
                gameParam.getGameParams() != null) {
            // Later arguments are merged into the existing map with putAll, overwriting equal
            // keys, and the later object itself is discarded. Example: {appid=1, agent_id=a}
            // merged with {agent_id=b, placeid=3} gives {appid=1, agent_id=b, placeid=3}.
            ReportBus.gameParam.getGameParams().putAll(gameParam.getGameParams());
        }
    }

    /**
     * Calls made before setGameParam are dropped silently. The keys used here are the same
     * "user_id" and "user_name" entries that ActionParam.Key.USER_ID and USER_NAME name.
     */
    public static void setUserUniqueId(String uniqueId, String userName) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams().put(ActionParam.Key.DATA_USER_ID, uniqueId);
            gameParam.getGameParams().put(ActionParam.Key.DATA_USER_NAME, userName);
        }
    }

    /**
     * A key written here is copied into every later event map. If it is one of click_id, trace or
     * click_time, Conductor replaces it for each event.
     */
    public static void setExtraParam(String key, String value) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams().put(key, value);
        }
    }

    public static void removeExtraParam(String key) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams().remove(key);
        }
    }

    public static void setOaid(String oaid) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams().put(ActionParam.Key.OAID, oaid);
        }

    }

    public static void onBus(String data) {
        onBus(data, null);
    }

    /**
     * @param data user's data
     */
    public static void onBus(String data, JSONObject extJson) {
        // gameParam is read when the call is made, and Conductor clones its map right away, so
        // parameter changes made after this call do not affect this event.
        Conductor.onBus(gameParam, data, extJson);
    }

    /**
     * once a while send this data
     *
     * @param data user's data
     */
    public static void onIntervalBus(String data) {
        onIntervalBus(data, null);
    }

    /**
     * once a while send this data
     *
     * @param data user's data
     */
    public static void onIntervalBus(String data, JSONObject extJson) {
        Conductor.onIntervalBus(gameParam, data, extJson);
    }

    public static void onLine() {
        Conductor.onLine(gameParam);
    }

    public static void offLine() {
        Conductor.offLine();
    }

    /**
     * Unlike onBus there is no one-argument overload, but extJson may be null.
     */
    public static void onPurchase(String data, JSONObject extJson) {
        Conductor.onPurchase(gameParam, data, extJson);
    }

    /**
     * set session send delay
     * The session time default by 60 seconds ,this function can change it
     *
     * @param sessionTime the session to be set
     */
    public static void setSessionTime(long sessionTime) {
        // Values of 60 seconds or less, and any call made before init, leave the session time
        // unchanged.
        Conductor.setSessionTime(sessionTime);
    }

    /**
     * skip session to create upload job
     *
     * @param skipSession skip or not
     */
    public static void skipSession(boolean skipSession) {
        Conductor.skipSession(skipSession);
    }
}
