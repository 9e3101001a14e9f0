/*
 * Robolectric tests of Boom against the log server's check and report paths in SdkServers, using
 * real threads and polling instead of looper control. Each BoomRequest call posts its params as
 * JSON on a new thread and answers through the callback. setUp records how many calls each path
 * already holds, and sent returns only the bodies that arrived after that count. startTagged
 * starts Boom and waits until new events carry a flag starting with "boom-", which appears once
 * the device check has been answered. tearDown shuts Boom down, clears the exclude rules and
 * restores both routes so the next test starts fresh.
 */
package com.landebex;

// not in com.landebex.boom: Boom records the first caller outside its own package in an event's stack

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.landebex.boom.Boom;
import com.landebex.boom.BoomEvent;
import com.landebex.boom.BoomRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import standin.LogServerEndpoints;
import standin.SdkServers;

@RunWith(RobolectricTestRunner.class)
public class BoomTest {

    /** Posts the JSON to the log server on its own thread, as a caller's request would. */
    private static final BoomRequest REQUEST = (host, path, params, callBack) -> new Thread(() -> {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(host + path).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Connection", "close"); // a reused idle connection the server closes is posted twice
            conn.getOutputStream().write(params.toString().getBytes(StandardCharsets.UTF_8));
            // A non-200 reply goes to onError with its code and message; any thrown exception,
            // including a JSON parse failure, goes to onError with -1.
            if (conn.getResponseCode() != 200) {
                callBack.onError(conn.getResponseCode(), conn.getResponseMessage());
                return;
            }
            callBack.onResponse(new JSONObject(new String(conn.getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8)));
        } catch (Exception e) {
            callBack.onError(-1, String.valueOf(e));
        }
    }).start();

    private final Application app = RuntimeEnvironment.getApplication();
    private int checks;
    private int reports;

    @Before
    public void setUp() throws Exception {
        SdkServers.start();
        // The server keeps calls from earlier tests, so counts are taken from here on.
        checks = SdkServers.received(LogServerEndpoints.CHECK_PATH).size();
        reports = SdkServers.received(LogServerEndpoints.REPORT_PATH).size();
    }

    @After
    public void tearDown() throws Exception {
        stopBoom();
        LogServerEndpoints.EXCLUDES.clear();
        SdkServers.route(LogServerEndpoints.CHECK_PATH, LogServerEndpoints.CHECK);
        SdkServers.route(LogServerEndpoints.REPORT_PATH, LogServerEndpoints.REPORT);
    }

    /** Boom starts once per process: ends this one, as the process would. */
    private static void stopBoom() throws Exception {
        // Reflection clears the static instance and shuts down both executors with shutdownNow,
        // which interrupts running tasks, so the next init starts new pools.
        Field field = Boom.class.getDeclaredField("boom");
        field.setAccessible(true);
        Object boom = field.get(null);
        for (String name : new String[]{"executorService", "timerService"}) {
            Field service = Boom.class.getDeclaredField(name);
            service.setAccessible(true);
            // Both the instance and each executor may be null when Boom was never started.
            if (boom != null && service.get(boom) != null) {
                ((ExecutorService) service.get(boom)).shutdownNow();
            }
        }
        field.set(null, null);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, and the assertion fails the test if
        // the condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<JSONObject> sent(String path, int before) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        List<SdkServers.Call> calls = SdkServers.received(path);
        for (SdkServers.Call call : calls.subList(before, calls.size())) {
            bodies.add(new JSONObject(call.body));
        }
        return bodies;
    }

    private void startTagged() throws Exception {
        Boom.init(app, REQUEST);
        await(() -> Boom.create("probe").toJson().optString("flag").startsWith("boom-"));
    }

    private void excludedCaller() {
        // The event is raised from this method so that "BoomTest.excludedCaller" is the first
        // caller outside Boom's package in the event's stack, which the exclude rule matches.
        Boom.put("hidden", "k", 1).status(true);
        Boom.endEvent("hidden");
    }

    @Test
    public void eventsGoToTheLogServerWithTheTagOfTheDevice() throws Exception {
        startTagged();
        // The first check body describes the device: os, model, resolution and memory.
        JSONObject device = sent(LogServerEndpoints.CHECK_PATH, checks).get(0);
        assertEquals("android", device.getString("os"));
        assertTrue(device.has("model") && device.has("resolution") && device.has("memory"));

        BoomEvent pay = Boom.put("pay", "amount", 6).status(true);
        Boom.endEvent("pay");
        // Ending an event with false and a message gives status 201 and that message; status(true)
        // gives 200.
        Boom.endEvent("login", false, "timeout");
        Boom.stackOfferSet(0); // no stack: the data still goes
        Boom.put("plain", "n", 2).status(true);
        Boom.endEvent("plain");
        Boom.stackOfferSet(1);
        await(() -> pay.isSuccessUpload());
        // Three reports are expected: pay, login and plain.
        await(() -> SdkServers.received(LogServerEndpoints.REPORT_PATH).size() == reports + 3);

        java.util.Map<String, JSONObject> byName = new java.util.HashMap<>();
        for (JSONObject event : sent(LogServerEndpoints.REPORT_PATH, reports)) {
            // Events are keyed by name because each is posted on its own thread, so their order is
            // not fixed.
            byName.put(event.getString("boom_event"), event);
        }
        JSONObject first = byName.get("pay");
        JSONObject second = byName.get("login");
        assertEquals(2, byName.get("plain").getJSONObject("data").getInt("n"));
        assertFalse(byName.get("plain").getJSONObject("data").has("stack"));
        assertEquals(200, first.getInt("boom_status"));
        assertEquals(6, first.getJSONObject("data").getInt("amount"));
        // The first stack entry names this class, per the package note at the top.
        assertTrue(first.getJSONObject("data").getJSONArray("stack").getString(0).contains("BoomTest"));
        assertEquals(Boom.create("probe").toJson().getString("flag"), first.getString("flag"));
        assertEquals("login", second.getString("boom_event"));
        assertEquals(201, second.getInt("boom_status"));
        assertEquals("timeout", second.getString("boom_message"));
    }

    @Test
    public void validatorAndExcludeRuleKeepEventsBack() throws Exception {
        // The rule is added before startup so the check answer carries it.
        LogServerEndpoints.EXCLUDES.add("BoomTest.excludedCaller");
        startTagged();
        Boom.put("odd", "boom_status", 500);
        Boom.endEvent("odd");
        Boom.endEvent("failed", false);
        excludedCaller();
        Boom.put("shown", "k", 1).status(true);
        Boom.endEvent("shown");
        await(() -> SdkServers.received(LogServerEndpoints.REPORT_PATH).size() > reports);
        // The short sleep gives late reports time to arrive before counting; only "shown" may
        // reach the server.
        Thread.sleep(500);
        List<JSONObject> events = sent(LogServerEndpoints.REPORT_PATH, reports);
        assertEquals(1, events.size());
        assertEquals("shown", events.get(0).getString("boom_event"));
        assertFalse(Boom.create("odd").isEnd());
    }

    @Test
    public void failedChecksAreAskedAgainThriceAndNoFlagClosesBoom() throws Exception {
        // With checks refused, one check plus three retries makes four calls, and then Boom stops
        // asking.
        SdkServers.route(LogServerEndpoints.CHECK_PATH, call -> call.reply(503, "busy"));
        Boom.init(app, REQUEST);
        await(() -> SdkServers.received(LogServerEndpoints.CHECK_PATH).size() == checks + 4);
        Thread.sleep(500);
        assertEquals(checks + 4, SdkServers.received(LogServerEndpoints.CHECK_PATH).size());
        // Without an answered check, events carry an empty flag.
        assertEquals("", Boom.create("e").toJson().optString("flag"));

        stopBoom();
        // A check answered with code 0 but empty data closes Boom, after which events are named
        // "status.close".
        SdkServers.route(LogServerEndpoints.CHECK_PATH, call -> call.reply("{\"code\":0,\"data\":{}}"));
        Boom.init(app, REQUEST);
        await(() -> "status.close".equals(Boom.put("e", "k", "v").toJson().optString("boom_event")));
    }

    @Test
    public void failedUploadIsSentAgainThriceThenReleasedAndSentOnceWithItsDataOnTheNextStart() throws Exception {
        startTagged();
        // With reports refused, "kept" and "hidden" are each tried once plus three retries: 2 × 4
        // = 8 calls.
        SdkServers.route(LogServerEndpoints.REPORT_PATH, call -> call.reply(503, "busy"));
        Boom.put("kept", "k", 1).status(true);
        Boom.endEvent("kept");
        excludedCaller();
        await(() -> SdkServers.received(LogServerEndpoints.REPORT_PATH).size() == reports + 8);
        Thread.sleep(500);
        assertEquals(reports + 8, SdkServers.received(LogServerEndpoints.REPORT_PATH).size());

        // release writes the two unsent events into one file under files/boom.
        Boom.release();
        File dir = new File(app.getFilesDir(), "boom");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        JSONArray cached = new JSONArray(new String(java.nio.file.Files.readAllBytes(saved[0].toPath()),
                StandardCharsets.UTF_8));
        assertEquals(2, cached.length());
        // a file of two days ago is not sent again
        File old = new File(dir, "old");
        try (FileWriter writer = new FileWriter(old)) {
            writer.write(new JSONArray().put(new JSONObject(cached.getJSONObject(0).toString())
                    .put("boom_event", "stale")).toString());
        }
        // The file is dated two days back, past the age at which saved files are resent.
        old.setLastModified(System.currentTimeMillis() - 2 * 86_400_000L);

        stopBoom();
        SdkServers.route(LogServerEndpoints.REPORT_PATH, LogServerEndpoints.REPORT);
        // On the next start the rule keeps "hidden" back, so of the two cached events only "kept"
        // goes out, with its data.
        LogServerEndpoints.EXCLUDES.add("BoomTest.excludedCaller"); // the rule now keeps "hidden" back
        int before = SdkServers.received(LogServerEndpoints.REPORT_PATH).size();
        Boom.init(app, REQUEST);
        await(() -> SdkServers.received(LogServerEndpoints.REPORT_PATH).size() > before);
        Thread.sleep(500);
        List<JSONObject> resent = sent(LogServerEndpoints.REPORT_PATH, before);
        assertEquals(1, resent.size());
        assertEquals("kept", resent.get(0).getString("boom_event"));
        assertEquals(1, resent.get(0).getJSONObject("data").getInt("k"));
        assertEquals(0, dir.listFiles().length); // read and expired files are gone: the next start sends nothing
    }
}
