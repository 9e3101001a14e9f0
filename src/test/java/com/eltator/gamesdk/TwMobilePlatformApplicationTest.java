/*
 * Robolectric tests of crash handling. getApp() installs the app's uncaught exception handler, and
 * a crash on another thread leaves a crash file under external storage. When a default handler was
 * set before getApp(), the exception is handed on to it; with none, the file is uploaded to the
 * log endpoint instead. The private static app field is cleared by reflection before each case so
 * getApp() installs anew, and the field and the default handler are put back in finally. A second
 * test checks that Buglys.init sets Bugly's app id, then restores the default handler.
 */
package com.eltator.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.eltator.gamesdk.base.TwPhoneBaseInfoHelper;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.mobile.bugly.Buglys;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CrashEndpoints;
import standin.SdkServers;

@RunWith(RobolectricTestRunner.class)
public class TwMobilePlatformApplicationTest {

    @Test
    public void uncaughtExceptionLeavesCrashFileThenHandsOnOrUploadsLogs() throws Exception {
        SdkServers.start();
        Application context = RuntimeEnvironment.getApplication();
        TwBaseInfo.gContext = context;
        // the handler is installed once per process: start from a fresh one for each case
        Field appField = TwMobilePlatformApplication.class.getDeclaredField("app");
        appField.setAccessible(true);
        Object savedApp = appField.get(null);
        Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        try {
            appField.set(null, null);
            // This lambda becomes the previous handler that getApp() wraps, so handing on shows up
            // as an entry in handedOn.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
            TwMobilePlatformApplication.getApp();
            crash("first boom");
            assertEquals(1, handedOn.size());

            appField.set(null, null);
            Thread.setDefaultUncaughtExceptionHandler(null);
            TwMobilePlatformApplication.getApp();
            // With no previous handler the count stays at 1: nothing is handed on, and the file is
            // uploaded instead.
            File second = crash("second boom");
            assertEquals(1, handedOn.size());
            // Up to 200 polls of 50 ms, ten seconds in all, for the upload to be recorded.
            for (int i = 0; i < 200 && uploaded(second) == null; i++) {
                Thread.sleep(50);
            }
            assertNotNull("the crash file is uploaded", uploaded(second));
            assertTrue(uploaded(second).param("content").contains("second boom"));
        } finally {
            appField.set(null, savedApp);
            Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        }
    }

    @Test
    public void buglysInitStartsBugly() {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Buglys.init(RuntimeEnvironment.getApplication());
            assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        } finally {
            // Bugly's handler ends the process: keep it away from the other tests
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    private static File crash(String message) throws Exception {
        // The exception escapes a fresh thread so the default handler runs on it; join waits for
        // that thread, handler included, to end before the file is looked for.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
        File root = new File(Environment.getExternalStorageDirectory(), "com.eltator.mobile");
        // Crash files start with crash_ and the phone id; the message in the content picks this
        // case's file among files left by earlier crashes.
        String prefix = "crash_" + TwPhoneBaseInfoHelper.getPhoneId(TwBaseInfo.gContext) + "_";
        for (File file : root.listFiles()) {
            if (file.getName().startsWith(prefix) && new String(Files.readAllBytes(file.toPath())).contains(message)) {
                return file;
            }
        }
        throw new AssertionError("no crash file for " + message);
    }

    /**
     * Finds the upload request whose filename parameter equals the crash file's name, or returns
     * null.
     */
    private static SdkServers.Call uploaded(File file) {
        for (SdkServers.Call call : SdkServers.received(CrashEndpoints.UPLOAD_LOG)) {
            if (file.getName().equals(call.param("filename"))) {
                return call;
            }
        }
        return null;
    }
}
