/*
 * Drives VersionUpdateDialog through its download paths. show builds the dialog's arguments and
 * idles the main looper so the fragment's views exist. Download type 1 opens the APK path in a
 * browser, and update type 3 keeps the prompt open and adds a tips dialog. Download type 2 starts
 * TwDownLoadService, whose progress is faked through ShadowDownloadManager; update type 2 then
 * shows a progress dialog, while type 1 downloads with no dialog. downloadId reads the queued
 * download's id back from DownloadManager.
 */
package com.eltator.gamesdk.versionupdates;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.versionupdates.service.TwDownLoadService;
import com.eltator.gamesdk.widget.TwLoadingProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateDialogTest {

    /**
     * The path the tests expect to reach the browser intent, the service extras and the
     * DownloadManager request.
     */
    private static final String APK = "http://cdn.example/game/v2.apk";
    private Activity activity;
    private VersionUpdateDialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TWSDK.getInstance().setContext(activity, "1001");
    }

    private void show(String downloadType, String updateType) {
        Bundle args = new Bundle();
        args.putString(VersionUpdateDialog.DOWNLOADPATH, APK);
        args.putString(VersionUpdateDialog.DOWNLOADTYPE, downloadType);
        args.putString(VersionUpdateDialog.UPDATETIP, "1.2: new maps");
        args.putString(VersionUpdateDialog.UPDATETYPE, updateType);
        args.putString(VersionUpdateDialog.VERSIONNAME, "1.2");
        dialog = new VersionUpdateDialog();
        dialog.setArguments(args);
        // The framework FragmentManager commits on the main looper, so show idles before any view
        // is looked up.
        dialog.show(activity.getFragmentManager(), "versionUpdate");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(Fragment f, String id) {
        // getView stays null until the fragment has been attached and laid out, so callers idle
        // first.
        return f.getView().findViewById(TwUtils.addRInfo("id", id));
    }

    private Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void browserDownload_opensPathShowsTips_forcedUpdateKeepsPrompt() {
        // Download type 1 with update type 3: no close button, and the prompt stays after confirm.
        show("1", "3");
        assertEquals("1.2: new maps", ((TextView) find(dialog, "eltator_tv_version_upgrade")).getText().toString());
        assertEquals(View.GONE, find(dialog, "eltator_iv_close_dia").getVisibility());
        find(dialog, "eltator_tv_confirm").performClick();
        idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(APK, browser.getDataString());
        // A forced update leaves the prompt added and puts a tipsDialog fragment on top.
        assertTrue(dialog.isAdded());
        Fragment tips = fragment("tipsDialog");
        assertNotNull(tips);
        find(tips, "eltator_tv_confirm").performClick();
        idle();
        assertNull(fragment("tipsDialog"));

        // any other update type closes the prompt; its close button shows and works
        dialog.dismiss();
        // Each show makes a new dialog and reassigns the field; with update type 1, confirm
        // removes the prompt and still opens the browser.
        show("1", "1");
        find(dialog, "eltator_tv_confirm").performClick();
        idle();
        assertFalse(dialog.isAdded());
        assertEquals(APK, shadowOf(activity).getNextStartedActivity().getDataString());
        // A fresh prompt, used to check that the close button is visible and dismisses it.
        show("1", "1");
        assertEquals(View.VISIBLE, find(dialog, "eltator_iv_close_dia").getVisibility());
        find(dialog, "eltator_iv_close_dia").performClick();
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void inAppDownload_progressMovesBar_confirmInstalls_serviceStops() throws Exception {
        // Download type 2 with update type 2 closes the prompt and opens a downLoadDialog that
        // shows the same tip.
        show("2", "2");
        find(dialog, "eltator_tv_confirm").performClick();
        idle();
        assertFalse(dialog.isAdded());
        Fragment down = fragment("downLoadDialog");
        assertEquals("1.2: new maps", ((TextView) find(down, "eltator_tv_hint")).getText().toString());
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(TwDownLoadService.class.getName(), start.getComponent().getClassName());
        // The service gets the APK path as downloadTaskId and the download type as
        // downloadTaskType.
        assertEquals(APK, start.getStringExtra("downloadTaskId"));
        assertEquals("2", start.getStringExtra("downloadTaskType"));

        // Robolectric does not run a started service by itself, so the test builds it from the
        // captured intent and calls onStartCommand.
        ServiceController<TwDownLoadService> service =
                Robolectric.buildService(TwDownLoadService.class, start).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        // Starting the service queues exactly one DownloadManager request, for the APK.
        assertEquals(1, sdm.getRequestCount());
        DownloadManager.Request request = sdm.getRequest(downloadId());
        assertEquals(APK, shadowOf(request).getUri().toString());

        TwLoadingProgress bar = (TwLoadingProgress) find(down, "eltator_progress");
        // The shadow request's fields are what the service's queries see: 5L << 20 bytes of 10L <<
        // 20 is 5 MiB of 10 MiB, which should read as 50%.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(10L << 20);
        shadowOf(request).setBytesSoFar(5L << 20);
        // The bar only moves after the service's next progress check, so awaitProgress idles until
        // it reaches 50 or 5 s pass.
        awaitProgress(bar, 50);
        assertEquals("50%", ((TextView) find(down, "eltator_tv_percent")).getText().toString());
        // Sizes are shown in megabytes: 5 MiB so far as 5.0M with one decimal, and the 10 MiB
        // total as 10M.
        assertEquals("5.0M/10M", ((TextView) find(down, "eltator_zise")).getText().toString());
        assertEquals(View.GONE, find(down, "eltator_tv_confirm").getVisibility());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // Bytes are set to the full size before the status, so any progress read sees 10 of 10.
        shadowOf(request).setBytesSoFar(10L << 20);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // the completion broadcast may come before the next progress check: the dialog still gets 100%
        activity.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId()));
        // Handling the broadcast on the main looper completes the dialog: bar at 100, confirm
        // shown, progress row hidden, service stopped.
        idle();
        assertEquals(100, bar.getProgress());
        assertEquals(View.VISIBLE, find(down, "eltator_tv_confirm").getVisibility());
        assertEquals(View.GONE, find(down, "eltator_ll_progress").getVisibility());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Confirm starts an install intent for a content URI under the
        // com.eltator.gamesdk.fileprovider authority and grants read permission on it.
        find(down, "eltator_tv_confirm").performClick();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString(), install.getDataString()
                .matches("content://com\\.eltator\\.gamesdk\\.fileprovider/.*/v2\\.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        service.destroy();
    }

    @Test
    public void backgroundUpdate_noDialog_completionBroadcastStopsService() {
        // Update type 1 with in-app download gives no progress dialog, only the service.
        show("2", "1");
        find(dialog, "eltator_tv_confirm").performClick();
        idle();
        assertNull(fragment("downLoadDialog"));
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals("1", start.getStringExtra("downloadTaskType"));
        ServiceController<TwDownLoadService> controller =
                Robolectric.buildService(TwDownLoadService.class, start).create().startCommand(0, 1);
        TwDownLoadService service = controller.get();

        // A completion broadcast for another id (99) leaves the service running; only the queued
        // download's id stops it.
        Intent other = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L);
        activity.getApplication().sendBroadcast(other);
        idle();
        assertFalse(shadowOf(service).isStoppedBySelf());
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId());
        activity.getApplication().sendBroadcast(done);
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }

    /**
     * Reads the id from the first row of an unfiltered query and fails the test if there are no
     * rows.
     */
    private long downloadId() {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
    }

    /**
     * Idles every 50 ms until the bar reaches the target or 5 s pass, then idles once more and
     * asserts, so a time-out shows up as a failed equality reporting the last value.
     */
    private static void awaitProgress(TwLoadingProgress bar, int progress) {
        long end = System.currentTimeMillis() + 5000;
        while (bar.getProgress() != progress && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        assertEquals(progress, bar.getProgress());
    }
}
