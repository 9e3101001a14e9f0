package com.eltator.gamesdk.net;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.eltator.game.sdk.TWSDK;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import standin.SdkServers;

/** Test helper: the stand-in servers started and the SDK's context set to a game Activity. */
final class StandIn {
    private StandIn() {
    }

    static Activity start(String appId) {
        SdkServers.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TWSDK.getInstance().init(activity, appId);
        return activity;
    }

    /** Runs main-thread work until done (at most 10 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
