/*
 * A single Robolectric test of ZDCrash sending xCrash native tombstones to the crash endpoint in
 * SdkServers. It writes two tombstone files into xCrash's log folder, one with a backtrace and one
 * without. The first init runs while the server answers every call with ret 0; it makes three
 * tries and both files stay. The second init runs with the normal handler; the file with a
 * backtrace is sent and deleted once accepted, while the file without one is never sent and stays.
 * tombstone writes text in xCrash's format, and waitFor polls for about 10 seconds.
 */
package com.renreria.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.renreria.crash.model.CrashMsgBean;
import com.renreria.crash.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CrashEndpoints;
import standin.SdkServers;
import xcrash.XCrash;

@RunWith(RobolectricTestRunner.class)
public class ZDCrashTest {

    /**
     * This backtrace line must appear in the uploaded content.
     */
    private static final String FRAME = "#00 pc 0000000000011a2c  /data/app/lib/arm64/libgame.so (crash_me+12)";

    @Test
    public void nativeTombstoneIsSentWithItsTraceAndDeletedOnlyWhenAccepted() throws Exception {
        SdkServers.start();
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        // A fixed available memory of 123456789 lets the memoryavailable parameter be checked
        // against the saved hardware file.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // xCrash keeps its folder for the whole run once initialised
        File dir = new File(XCrash.getLogDir() != null ? XCrash.getLogDir() : app.getFilesDir() + "/tombstones");
        File crash = tombstone(dir, "00000000000000000001", true);
        File noTrace = tombstone(dir, "00000000000000000002", false);

        int before = SdkServers.received(CrashEndpoints.CRASH).size();
        // A ret 0 reply is not taken as accepted: both files are still there after the tries.
        SdkServers.route(CrashEndpoints.CRASH, call -> call.reply("{\"ret\":0,\"msg\":\"busy\"}"));
        try {
            ZDCrash.getInstance().init(app, "7");
            waitFor(() -> SdkServers.received(CrashEndpoints.CRASH).size() - before >= 3);
            Thread.sleep(300);
        } finally {
            // register in finally restores the normal handler even if waiting fails.
            CrashEndpoints.register();
        }
        List<SdkServers.Call> refused = SdkServers.received(CrashEndpoints.CRASH);
        assertEquals("three tries, none for the tombstone without backtrace", before + 3, refused.size());
        assertTrue(crash.exists());
        assertTrue(noTrace.exists());

        ZDCrash.getInstance().init(app, "7");
        // The second init sends the file again, and acceptance deletes it.
        waitFor(() -> !crash.exists());
        List<SdkServers.Call> calls = SdkServers.received(CrashEndpoints.CRASH);
        SdkServers.Call call = calls.get(calls.size() - 1);
        // content and exceptionname arrive URL-encoded and are decoded before comparison.
        assertTrue(decode(call.param("content")).contains(FRAME));
        assertEquals("abort: bad state", decode(call.param("exceptionname")));
        assertEquals("2", call.param("exceptiontype"));
        assertEquals("7", call.param("platform_id"));
        // Hardware details are saved in crashhardwaremsg.ini, and the upload copies its values
        // into the matching parameters.
        CrashMsgBean hardware = JsonUtils.fromJson(new String(Files.readAllBytes(
                new File(app.getFilesDir(), "crashhardwaremsg.ini").toPath()), StandardCharsets.UTF_8), CrashMsgBean.class);
        assertEquals("123456789", hardware.getMemoryAvailable());
        assertEquals(hardware.getMemoryAvailable(), call.param("memoryavailable"));
        assertEquals(hardware.getStorageAvailable(), call.param("storageavailable"));
        assertEquals(hardware.getSdAvailable(), call.param("sdavailable"));
        assertEquals(hardware.getThreadName(), call.param("thread"));
        assertEquals(hardware.getModel(), call.param("model"));
        assertTrue(noTrace.exists());
    }

    private static File tombstone(File dir, String time, boolean withBacktrace) throws Exception {
        dir.mkdirs();
        // The file name follows the pattern tombstone_<time>_<version>__<app id>.native.xcrash,
        // with the given time string in the time slot.
        File file = new File(dir, "tombstone_" + time + "_1.0__com.eltator.gamesdk.native.xcrash");
        String text = "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n"
                + "Tombstone maker: 'xCrash 3.0.0'\n"
                + "Crash type: 'native'\n"
                + "App ID: 'com.eltator.gamesdk'\n"
                + "App version: '1.0'\n"
                + "pid: 1234, tid: 1240, name: GLThread  >>> com.eltator.gamesdk <<<\n"
                + "signal 6 (SIGABRT), code -6 (SI_TKILL), fault addr --------\n"
                + "Abort message: 'abort: bad state'\n\n"
                + (withBacktrace ? "backtrace:\n    " + FRAME + "\n\n" : "")
                + "stack:\n    0000007fe5c7b4e0  0000000000000000\n\n";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String decode(String value) throws Exception {
        return URLDecoder.decode(value, "utf-8");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
