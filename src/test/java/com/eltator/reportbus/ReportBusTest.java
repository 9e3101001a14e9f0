/*
 * Robolectric tests that send ReportBus reports and heartbeats to the data hub path that
 * SdkServers serves and records. SdkServers keeps every call across tests, so each test uses a
 * fresh user id and calls keeps only the calls for one activity and that id. setUp registers an
 * observer that collects the hub's data and heartbeat answers. start hands the bus a BusDriver
 * config, the game parameters and the user. pass moves the bus worker's looper forward in virtual
 * time and then drains the main looper, where observer callbacks run. tearDown restores the hub
 * route, removes observers, quits the worker and clears the static Inspector so the next test can
 * start the bus again.
 */
package com.eltator.reportbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltator.reportbus.async.observer.IReportObserver;
import com.eltator.reportbus.util.MilitaryBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DataHubEndpoints;
import standin.SdkServers;

@RunWith(RobolectricTestRunner.class)
public class ReportBusTest {

    private final List<String> data = new CopyOnWriteArrayList<>();
    private final List<String> hearts = new CopyOnWriteArrayList<>();
    private String user;

    @Before
    public void setUp() {
        SdkServers.start();
        // A nanoTime-based id keeps calls recorded by earlier tests out of this test's counts.
        user = "u" + System.nanoTime();
        ReportBus.addBusObserver(new IReportObserver() {
            @Override
            public void onDataArrived(String result) {
                data.add(result);
            }

            @Override
            public void onHeartArrived(String result) {
                hearts.add(result);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Restores the normal handler in case the test swapped in a 503 reply.
        SdkServers.route(DataHubEndpoints.PATH, DataHubEndpoints.LOG);
        ReportBus.removeBusObservers();
        // The worker is null when the test never started the bus, as in the permission group test.
        if (Inspector.getInspector().getRoadWorker() != null) {
            Inspector.getInspector().getRoadWorker().quitSafely();
        }
        // ReportBus starts once per process: the next test (or area) starts its own
        Field inspector = Inspector.class.getDeclaredField("inspector");
        inspector.setAccessible(true);
        // Setting the static field to null lets the next init build a new Inspector with its own
        // worker.
        inspector.set(null, null);
    }

    private void start(BusDriver.Builder driver) {
        ReportBus.init(RuntimeEnvironment.getApplication(), driver.build());
        // The hub call carries these values as appid and platform, as the first test checks.
        final HashMap<String, String> params = new HashMap<>();
        params.put(ActionParam.Key.APP_ID, "1001");
        params.put(ActionParam.Key.OS, "android");
        ReportBus.setGameParam(new IGameParam() {
            @Override
            public HashMap<String, String> getGameParams() {
                return params;
            }
        });
        ReportBus.setUserUniqueId(user, "Ann Lee");
    }

    /** Lets the worker run what is due after the given time, then the main thread's callbacks. */
    private void pass(long seconds) {
        // idleFor runs the worker tasks due within the given span; pass(0) runs only what is due
        // now.
        shadowOf(Inspector.getInspector().getRoadWorker().getLooper()).idleFor(Duration.ofSeconds(seconds));
        // Observer callbacks are delivered on the main thread, so the main looper is idled after
        // the worker.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<SdkServers.Call> calls(String activity) {
        List<SdkServers.Call> calls = new ArrayList<>();
        for (SdkServers.Call call : SdkServers.received(DataHubEndpoints.PATH)) {
            if (activity.equals(call.param("activity")) && user.equals(call.param("uid"))) {
                calls.add(call);
            }
        }
        return calls;
    }

    private List<String> clickIds(String activity) throws Exception {
        List<String> ids = new ArrayList<>();
        for (SdkServers.Call call : calls(activity)) {
            JSONArray reports = new JSONArray(call.param("des_data"));
            StringBuilder batch = new StringBuilder();
            for (int i = 0; i < reports.length(); i++) {
                // Gives one comma-joined string per upload, so "x,y" in a list means x and y went
                // in the same call.
                batch.append(i == 0 ? "" : ",").append(reports.getJSONObject(i).getString("click_id"));
            }
            ids.add(batch.toString());
        }
        return ids;
    }

    @Test
    public void onBusBringsTheReportToTheDataHubAndItsAnswerToTheObserver() throws Exception {
        // Skipping the memory cache makes the report go out on pass(0).
        start(new BusDriver.Builder().skipMemoryCache(true));
        List<String> after = new CopyOnWriteArrayList<>();
        ReportBus.addBusObserver(new IReportObserver() {
            // This observer removes itself inside its callback; the assertion below shows that the
            // next observer is still called.
            public void onDataArrived(String result) { ReportBus.removeBusObserver(this); }
            public void onHeartArrived(String result) { }
        });
        ReportBus.addBusObserver(new IReportObserver() {
            public void onDataArrived(String result) { after.add(result); }
            public void onHeartArrived(String result) { }
        });
        ReportBus.onBus("sdk_start", new JSONObject().put("screen", "login"));
        pass(0);
        assertEquals("an observer leaving in its callback skips no other", 1, after.size());

        List<SdkServers.Call> calls = calls("ods_sdk_step_log");
        assertEquals(1, calls.size());
        SdkServers.Call call = calls.get(0);
        assertEquals("Ann Lee", call.param("user_name"));
        assertEquals("android", call.param("platform"));
        assertEquals("1001", call.param("appid"));
        JSONObject report = new JSONArray(call.param("des_data")).getJSONObject(0);
        assertEquals("sdk_start", report.getString("click_id"));
        // A plain onBus report gets trace "usually"; onPurchase gets "rolea", as checked in the
        // cache test.
        assertEquals("usually", report.getString("trace"));
        assertEquals(user, report.getString("user_id"));
        assertTrue(report.getLong("click_time") > 0);
        assertEquals("login", new JSONObject(report.getString("additional_parameters")).getString("screen"));
        assertEquals(1, data.size());
        assertEquals("sdk_start", new JSONObject(data.get(0)).getJSONArray("click_ids").getString(0));
    }

    @Test
    public void permissionGroupCheckAsksForEachPermissionOfTheGroup() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The storage group counts as requested only once both of its permissions are granted.
        assertFalse(MilitaryBox.isPermissionGroupRequested(app, MilitaryBox.STORAGE));
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        assertTrue(MilitaryBox.isPermissionGroupRequested(app, MilitaryBox.STORAGE));
    }

    @Test
    public void heartbeatRepeatsPerSessionUntilOfflineAndNotWhenSkipped() throws Exception {
        // With a 90-second session, onLine beats at once and again 90 seconds later, keeping the
        // same hToken and reporting hSec 90.
        start(new BusDriver.Builder().setSessionTime(90_000));
        ReportBus.onLine();
        pass(0);
        assertEquals(1, calls("ods_sdk_heartbeat_log").size());
        pass(90);
        List<SdkServers.Call> beats = calls("ods_sdk_heartbeat_log");
        assertEquals(2, beats.size());
        SdkServers.Call beat = beats.get(1);
        assertEquals(beats.get(0).param("hToken"), beat.param("hToken"));
        assertEquals("90", beat.param("hSec"));
        assertTrue(Long.parseLong(beat.param("hTime")) >= Long.parseLong(beat.param("sTime")));
        assertEquals(2, hearts.size());
        assertEquals(2, new JSONObject(hearts.get(1)).getInt("beats"));

        // After offLine, 200 seconds pass with no new beat.
        ReportBus.offLine();
        pass(200);
        assertEquals(2, calls("ods_sdk_heartbeat_log").size());

        // With the session skipped, onLine still beats once, but the beat is not repeated over the
        // next 200 seconds.
        ReportBus.skipSession(true);
        ReportBus.onLine();
        pass(200);
        assertEquals(3, calls("ods_sdk_heartbeat_log").size());
        assertEquals(3, hearts.size());
    }

    @Test
    public void memoryCacheOverloadAndUploadSizeRules() throws Exception {
        // Reports wait 20 seconds in memory; interval reports wait for a 60-second timer; 3
        // waiting reports trigger an overload; each upload carries at most 2 reports.
        start(new BusDriver.Builder().setMemoryCacheTime(20_000).setInternalTime(60_000)
                .setOverloadNumbers(3).setUploadNumbers(2));
        ReportBus.onBus("a");
        // At 19 seconds nothing has been sent, and at 20 seconds "a" goes alone.
        pass(19);
        assertEquals(0, calls("ods_sdk_step_log").size());
        pass(1);
        assertEquals("[a]", clickIds("ods_sdk_step_log").toString());

        // an interval action waits for the timer
        ReportBus.onIntervalBus("i");
        // The 20-second flush does not send "i"; it goes when the clock reaches 19+1+20+20 = 60
        // seconds, the interval time.
        pass(20);
        assertEquals(1, calls("ods_sdk_step_log").size());
        pass(20);
        assertEquals("[a, i]", clickIds("ods_sdk_step_log").toString());

        // the third waiting report overloads: all go at once, two per upload
        ReportBus.onBus("x");
        ReportBus.onBus("y");
        ReportBus.onPurchase("z", null);
        pass(0);
        assertEquals("[a, i, x,y, z]", clickIds("ods_sdk_step_log").toString());
        assertEquals("rolea", new JSONArray(calls("ods_sdk_step_log").get(3).param("des_data"))
                .getJSONObject(0).getString("trace"));

        // a failed upload keeps its report; offline uploads what waits (the refused try is counted too)
        SdkServers.route(DataHubEndpoints.PATH, call -> call.reply(503, "busy"));
        ReportBus.onBus("f");
        pass(20);
        SdkServers.route(DataHubEndpoints.PATH, DataHubEndpoints.LOG);
        ReportBus.offLine();
        pass(0);
        assertEquals("[a, i, x,y, z, f, f]", clickIds("ods_sdk_step_log").toString());
        // Five answers reached the observer, one per accepted upload: a, i, x,y, z and the second
        // f.
        assertEquals(5, data.size());
    }
}
