/*
 * Robolectric tests that drive the SDK the way a game does: TWSDK.init, TwAPI login, pay and
 * logout, and lifecycle forwarding, against local servers started by SdkServers, checking dialogs,
 * saved preferences and the requests those servers received. setUp clears Boom's static instance
 * and sets package metadata before the activity is built. tearDown destroys the float ball,
 * restores the default uncaught exception handler and clears the Inspector singleton so the next
 * test starts fresh. The helpers run the main looper while polling for a condition, find fragments
 * by tag, click dialog views by resource id name and search view trees by text.
 */
package com.eltator.game.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltator.game.sdk.utils.RSAUtils;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.activity.TwDialogWebActivity;
import com.eltator.gamesdk.floatView.TwFloatViewManager;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.versionupdates.VersionUpdateDialog;
import com.eltator.permissioncheck.PermissionDataManager;
import com.eltator.permissioncheck.twpermissions.Permissions;
import com.eltator.reportbus.Inspector;
import com.google.gson.Gson;
import com.eltator.logreport.LogReportUtils;
import com.eltator.report.base.AbstractReport;
import com.landebex.boom.Boom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.SdkServers;

/** The SDK's start as a game runs it: TWSDK.init, TwAPI.login/pay/logout and the lifecycle, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TWSDKStartTest {
    /**
     * Host and path under which SdkServers records the SDK API calls; the pay check searches these
     * for the order result query.
     */
    private static final String API = "www.gamesdk.example/api/h5/sdk.php";
    /**
     * Granted all together, then answered through the request fragment with three results of 0,
     * PERMISSION_GRANTED, one per entry.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private final Application app = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler savedHandler;
    private Activity activity;
    private PackageInfo packageInfo;

    @Before
    public void setUp() throws Exception {
        Field boom = Boom.class.getDeclaredField("boom"); // Boom starts once per process: this test starts its own
        boom.setAccessible(true);
        boom.set(null, null);
        // Saved before any init so tearDown can put back the handler the SDK's crash reporting
        // replaces.
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        SdkServers.start();
        // The internal mutable PackageInfo lets a test change the app's manifest metadata and
        // versionName before init reads them.
        packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        packageInfo.applicationInfo.metaData = new Bundle();
        packageInfo.applicationInfo.metaData.putString("ELTATOR_ONELOGIN_APPID", "onelogin-game");
        // setup() takes the activity through create, start and resume, so dialog fragments can be
        // added to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The login shows the ball on the shared manager singleton; dismissing it here keeps its
        // window out of the next test.
        TwFloatViewManager.getInstance().onDestroyFloatView();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler); // Bugly's handler would end the JVM
        // ReportBus (started by BusReporter) starts once per process: leave it to the next test to start its own
        if (Inspector.getInspector().getRoadWorker() != null) {
            Inspector.getInspector().getRoadWorker().quitSafely();
        }
        Field inspector = Inspector.class.getDeclaredField("inspector");
        inspector.setAccessible(true);
        inspector.set(null, null);
    }

    @Test
    public void initAgreementPermissionsUpdateLoginFloatBallPayLogout() throws Exception {
        // The count of log server checks taken before init lets the later wait see a request made
        // by this run only.
        String boomCheck = "api.logserver.example/api/log/check";
        int boomChecks = SdkServers.received(boomCheck).size();
        // init stores the activity as the SDK's global context; the agreement flow it starts runs
        // on the main looper, which await and click advance.
        TWSDK.getInstance().init(activity, "1001");
        assertSame(activity, TwBaseInfo.gContext);

        // init_before → agreement dialog → storage tip → runtime request → granted
        click(await("TwTemporaryAgreementDialog"), "eltator_tv_dialog_right");
        // Accepting saves the AGREEMENT key with its own name as value, the state the second test
        // preloads to skip the dialog.
        assertEquals(PermissionDataManager.AGREEMENT, SPUtils.get(activity, PermissionDataManager.AGREEMENT, ""));
        // The storage tip dialog is tagged with the permission name, and its right button leads on
        // to the runtime request fragment.
        click(await(Manifest.permission.WRITE_EXTERNAL_STORAGE), "eltator_tv_dialog_right");
        await(() -> requestFragment() != null);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Robolectric delivers no system result here, so the test grants the permissions and calls
        // the fragment's callback itself with all three granted.
        requestFragment().onRequestPermissionsResult(42, PERMISSIONS, new int[]{0, 0, 0});

        // init answer: saved for InitBean.obj; the app (no version) is older than 2.0, so the update prompt shows
        DialogFragment update = await("VersionUpdateDialog");
        // The privacy url from the init answer carries the app id passed to init.
        assertEquals("https://www.gamesdk.example/privacy.php?appid=1001", InitBean.obj(activity).getUserPrivacyUrl());
        assertEquals("2.0", update.getArguments().getString(VersionUpdateDialog.VERSIONNAME));
        assertTrue(update.getArguments().getString(VersionUpdateDialog.DOWNLOADPATH).contains("appid=1001"));
        // a game's own result (request code 200) forwarded after the flow asks no second init: one prompt
        TWSDK.getInstance().onActivityResult(200, Activity.RESULT_OK, null);
        // The sleep gives any work the forwarded result starts time to post, and idle() runs it,
        // so a second prompt would be added before the count below.
        Thread.sleep(500);
        idle();
        // Counted over all fragments rather than by tag, since findFragmentByTag returns only one
        // even if two were added.
        assertEquals(1, activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VersionUpdateDialog).count());
        click(update, "eltator_iv_close_dia");
        await(() -> SPUtils.contains(activity, "event_info") && SPUtils.contains(activity, "user_config"));
        // Boom asked the log server for its tag through TwBoomRequest's HttpUtility
        await(() -> SdkServers.received(boomCheck).size() > boomChecks);
        // The first check recorded after the saved count belongs to this run; its header shows a
        // form-encoded body.
        assertTrue(SdkServers.received(boomCheck).get(boomChecks).exchange.getRequestHeaders()
                .getFirst("Content-Type").contains("form-urlencoded"));

        // login: one-key page → token → SDK API → user, login return, session, float ball
        TwAPI.getInstance().login(activity);
        // Runs the posted work so the login dialog exists before its decor view is searched for
        // the one-key button by its text.
        idle();
        View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        byText(page, "本机号码一键登录").performClick();
        // The user is set only after the token round trip, so the test polls for it instead of
        // checking at once.
        await(() -> TWSDK.getInstance().getUser() != null);
        assertEquals(TwBaseInfo.gTwLoginReturn.getUid(), TWSDK.getInstance().getUser().getUserID());
        assertEquals(1, TWSDK.getInstance().getUser().getFloat_window_config().getCustomer());
        assertEquals("https://www.gamesdk.example", TWSDK.getInstance().getUser().getCurrDomain());
        // The saved session is Base64 of the login return's JSON; decoding and parsing it must
        // give a session id equal to the user's token.
        String session = new String(RSAUtils.Base64Utils.decode((String) SPUtils.get(activity, "login_session", "")));
        assertEquals(TWSDK.getInstance().getUser().getToken(),
                new Gson().fromJson(session, LoginReturn.class).getSessionid());
        assertTrue(TwFloatViewManager.getInstance().mFlaotView.isShowing());

        // pay: the order's pay page opens; back in the game the result is asked and reported (unpaid)
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier intents (the permission request)
        }
        // Index 0 is set when the pay report arrives, index 1 holds its success flag; an array
        // lets the anonymous class write both.
        boolean[] payReport = new boolean[2]; // reported, paid
        // Registers the listener on the shared LogReportUtils so the SDK's pay result reaches it.
        LogReportUtils.getDefault().addReport(new AbstractReport() {
            @Override
            public void onPayReport(TWPayParams twPayParams, String orderId, boolean isSuccess) {
                payReport[0] = true;
                payReport[1] = isSuccess;
            }
        });
        TWPayParams params = new TWPayParams();
        params.setPrice(6);
        params.setBuyNum(1);
        params.setProductId("gem6");
        // getOrderID() is read only after pay, whose order creation fills it in for the checks
        // below.
        TwAPI.getInstance().pay(activity, params);
        // peek leaves the intent queued so the next line can still take it and check its target
        // class.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(TwDialogWebActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TWSDK.getInstance().onPause(); // as the game forwards its lifecycle
        // Returning from the pay page is what asks the result; the wait needs both the report and
        // an upload call whose ext parameter is the order id.
        TWSDK.getInstance().onResume();
        await(() -> payReport[0] && hasCall("report.game-sdk.example/api/sdk_up_data.php", "ext", params.getOrderID()));
        // The server answers the order as unpaid, so the report's success flag is false.
        assertFalse(payReport[1]);
        assertTrue(SdkServers.received(API).stream().anyMatch(call -> "getorderresult".equals(call.param("do"))
                && params.getOrderID().equals(call.param("orderid"))));

        // logout clears the user, the saved session and the ball right away: the checks follow
        // without any wait.
        TwAPI.getInstance().logout(activity);
        assertNull(TWSDK.getInstance().getUser());
        assertFalse(SPUtils.contains(activity, "login_session"));
        assertFalse(TwFloatViewManager.getInstance().mFlaotView.isShowing());
    }

    @Test
    public void agreedAndGrantedUpToDateAppGoesStraightToInitWithoutPrompts() throws Exception {
        // With the agreement saved, permissions granted and versionName 2.0.1 above the server's
        // 2.0, no dialog is needed and init runs straight through.
        SPUtils.put(activity, PermissionDataManager.AGREEMENT, PermissionDataManager.AGREEMENT);
        shadowOf(app).grantPermissions(PERMISSIONS);
        packageInfo.versionName = "2.0.1";
        TWSDK.getInstance().init(activity, "1002");
        // Waits for the saved init answer and user_config, then idles once more so any late dialog
        // would already be added before the null checks.
        await(() -> InitBean.obj(activity) != null && SPUtils.contains(activity, "user_config"));
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("TwTemporaryAgreementDialog"));
        assertNull(activity.getFragmentManager().findFragmentByTag("VersionUpdateDialog"));
    }

    @Test
    public void refusedInitAndLoginAreToldToThePlayer() throws Exception {
        TWSDK.getInstance().init(activity, ""); // no app id: the SDK API refuses both
        // The refusal is shown as a toast carrying the server's message after a fixed prefix.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("初始化失败：appid required", ShadowToast.getTextOfLatestToast());
        // A refused init shows no agreement dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag("TwTemporaryAgreementDialog"));

        TwAPI.getInstance().login(activity);
        idle();
        // Login still opens the one-key page; the refused token exchange shows a failure toast and
        // leaves no user or saved session.
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本机号码一键登录").performClick();
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertNull(TWSDK.getInstance().getUser());
        assertFalse(SPUtils.contains(activity, "login_session"));
    }

    /**
     * True when any recorded request to hostAndPath has param equal to value; value must not be
     * null, since equals is called on it.
     */
    private boolean hasCall(String hostAndPath, String param, String value) {
        for (SdkServers.Call call : SdkServers.received(hostAndPath)) {
            if (value.equals(call.param(param))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the permission request fragment once it has been added, or null before then; the
     * first test polls this.
     */
    private Fragment requestFragment() {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof Permissions.RequestFragment) {
                return f;
            }
        }
        return null;
    }

    /**
     * Waits for the tag to appear, then looks it up again to return it cast to DialogFragment.
     */
    private DialogFragment await(String tag) throws InterruptedException {
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Checks the condition first; while it is false, fails after 10 seconds or else runs the main
     * looper and sleeps 20 ms before checking again. Returns true only so it can be used as an
     * expression.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
        return true;
    }

    /**
     * Runs the tasks the main looper has due now, which is how posted UI work advances in these
     * tests.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(DialogFragment dialog, String id) {
        // The id is resolved by name through TwUtils.addRInfo; idle() then runs whatever the click
        // posted.
        dialog.getDialog().findViewById(TwUtils.addRInfo("id", id)).performClick();
        idle();
    }

    /**
     * Depth-first search returning the first TextView whose text equals the string, or null;
     * contentEquals compares a possibly spanned CharSequence without converting it.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
