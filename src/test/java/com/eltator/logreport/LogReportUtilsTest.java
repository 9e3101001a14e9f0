/*
 * Robolectric tests that drive LogReportUtils with a BusReporter and a TWH5Report registered, and
 * check the requests SdkServers records. setUp starts the servers, stores in from how many calls
 * had already arrived so each test counts only its own, sets the SDK context with app id "1001",
 * registers both reporters and runs the create report. Reports reach the servers from other
 * threads, so await alternates draining the main looper with real sleeps. tearDown resets the
 * DataHubEndpoints response fields, removes observers, stops the inspector's worker and clears
 * Inspector's static instance so the next test's ReportBus starts afresh.
 */
package com.eltator.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.logreport.action.ReportAction;
import com.eltator.logreport.sdk.BusReporter;
import com.eltator.mobile.eventbus.LogoutEvent;
import com.eltator.report.base.impl.TWH5Report;
import com.eltator.reportbus.Inspector;
import com.eltator.reportbus.ReportBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import standin.DataHubEndpoints;
import standin.SdkServers;

/** Report dispatch through LogReportUtils with BusReporter and TWH5Report, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LogReportUtilsTest {

    /**
     * Host plus path with no scheme, compared against call.host + call.path in calls.
     */
    private static final String REPORT = "report.game-sdk.example/api/sdk_up_data.php";
    private Activity activity;
    private int from;
    /**
     * Written by onEvent and read by await's condition, possibly on different threads; a
     * copy-on-write list tolerates that.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        SdkServers.start();
        // RECEIVED keeps growing across tests, so every lookup starts from this index.
        from = SdkServers.RECEIVED.size();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TWSDK.getInstance().setContext(activity, "1001");
        LogReportUtils.getDefault().addReport(new BusReporter()).addReport(new TWH5Report("3"));
        LogReportUtils.getDefault().onCreateReport(activity, null);
        // Idling one simulated second lets the work posted by the create report run before a test
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() throws Exception {
        // Heartbeat tests set these response fields; resetting them gives later tests the default
        // response.
        DataHubEndpoints.skipSession = 0;
        DataHubEndpoints.playero = "";
        DataHubEndpoints.antiOauthContent = "";
        DataHubEndpoints.msge = "";
        EventBus.getDefault().unregister(this);
        ReportBus.removeBusObservers();
        Inspector.getInspector().getRoadWorker().quitSafely();
        // ReportBus starts once per process: the next test starts its own
        Field inspector = Inspector.class.getDeclaredField("inspector");
        inspector.setAccessible(true);
        // The field is private and static, so it needs setAccessible, and set takes null as the
        // instance.
        inspector.set(null, null);
    }

    /**
     * greenrobot EventBus finds subscriber methods named onEvent by convention; only the
     * user-logout test registers this object.
     */
    public void onEvent(LogoutEvent event) {
        events.add(event);
    }

    @Test
    public void createSendsFirstStartOnceThenStart() throws Exception {
        // The create report in setUp sends the first-start step, carrying the app id given to
        // setContext.
        assertEquals("1001", awaitReport(ReportAction.SDK_FIRST_START).getString("appid"));
        // A second create sends the plain start step, while the first-start step stays counted
        // once.
        LogReportUtils.getDefault().onCreateReport(activity, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitReport(ReportAction.SDK_START);
        assertEquals(1, reports(ReportAction.SDK_FIRST_START));
    }

    @Test
    public void loginBeatsAndLogoutSendsWaitingIntervalReport() throws Exception {
        // Login starts heartbeats, and the first one carries the uid passed in.
        LogReportUtils.getDefault().onLoginReport("Ann", "u1");
        await(() -> heartbeats() == 1);
        assertEquals("u1", calls(DataHubEndpoints.PATH, "ods_sdk_heartbeat_log").get(0).param("uid"));
        // The interval report is held back until logout, which sends it with the user name given
        // at login.
        LogReportUtils.getDefault().onIntervalReport("150");
        LogReportUtils.getDefault().onLogoutResult();
        assertEquals("Ann", awaitReport("150").getString("user_name"));
    }

    @Test
    public void onReportRoutesSessionPurchaseAndHeart() throws Exception {
        LogReportUtils.getDefault().onLoginReport("Ann", "u1");
        // 90000 is stored with skipSession false; the later 30000 sets skipSession true and keeps
        // 90000. Each step after login adds one heartbeat: 1, 2, 3, 4.
        LogReportUtils.getDefault().onReport(ReportAction.SDK_SESSION, new JSONObject().put(ReportAction.SDK_SESSION, 90000));
        assertEquals(90000, Inspector.getInspector().getDriver().getSessionTime());
        assertFalse(Inspector.getInspector().getDriver().skipSession());
        await(() -> heartbeats() == 2);
        LogReportUtils.getDefault().onReport(ReportAction.SDK_SESSION, new JSONObject().put(ReportAction.SDK_SESSION, 30000));
        assertTrue(Inspector.getInspector().getDriver().skipSession());
        assertEquals(90000, Inspector.getInspector().getDriver().getSessionTime());
        await(() -> heartbeats() == 3);
        LogReportUtils.getDefault().onReport(ReportAction.SDK_HEARD, null);
        await(() -> heartbeats() == 4);

        // The external order id comes back wrapped as {"ornum":"o-7"} in additional_parameters.
        LogReportUtils.getDefault().onReport(ReportAction.SDK_PURCHASE, new JSONObject()
                .put(ReportAction.SDK_PURCHASE_ID, "order7").put(ReportAction.SDK_PURCHASE_EXT_ORDER_ID, "o-7"));
        JSONObject purchase = awaitReport("order7");
        assertEquals("rolea", purchase.getString("trace"));
        assertEquals("{\"ornum\":\"o-7\"}", purchase.getString("additional_parameters"));
    }

    @Test
    public void heartSkipsSessionAndShowsNoticeDialog() throws Exception {
        LogReportUtils.getDefault().onReport(ReportAction.SDK_SESSION, new JSONObject().put(ReportAction.SDK_SESSION, 90000));
        // These fields shape the heartbeat response: skip the session and show a dialog with this
        // title and content, which the login's heartbeat triggers.
        DataHubEndpoints.skipSession = 1;
        DataHubEndpoints.playero = "dialog";
        DataHubEndpoints.antiOauthContent = "今日游戏时间已用完";
        DataHubEndpoints.msge = "防沉迷提示";
        LogReportUtils.getDefault().onLoginReport("Ann", "u1");
        await(() -> activity.getFragmentManager().findFragmentByTag("TwAntiOauthNoticeDialog") != null);
        assertTrue(Inspector.getInspector().getDriver().skipSession());
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("TwAntiOauthNoticeDialog");
        assertEquals("防沉迷提示", text(dialog, "eltator_tv_anti_oauth_title"));
        assertEquals("今日游戏时间已用完", text(dialog, "eltator_tv_anti_oauth_content"));
        // OK dismisses the dialog; the idle lets the fragment removal finish before the check.
        dialog.getDialog().findViewById(id("eltator_tv_anti_oauth_ok")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("TwAntiOauthNoticeDialog"));
    }

    @Test
    public void heartUserLogoutToastsAndLogsOut() throws Exception {
        // A user, a login return and a saved session are set up first so the user_logout response
        // can be seen clearing all three; registering here lets the LogoutEvent be caught.
        TWSDK.getInstance().setUser(new TwUser("u1", "Ann", "token"));
        TwBaseInfo.gTwLoginReturn = new LoginReturn();
        SPUtils.put(activity, "login_session", "c2Vzc2lvbg==");
        EventBus.getDefault().register(this);
        DataHubEndpoints.playero = "user_logout";
        LogReportUtils.getDefault().onLoginReport("Ann", "u1");
        // Waits for the LogoutEvent, posted once the logout handling has run.
        await(() -> !events.isEmpty());
        assertEquals("亲爱的玩家，您好！账号异常，如有需要请联系客服", ShadowToast.getTextOfLatestToast());
        assertNull(TWSDK.getInstance().getUser());
        assertNull(TwBaseInfo.gTwLoginReturn);
        assertFalse(SPUtils.contains(activity, "login_session"));
    }

    @Test
    public void heartAppLogoutToastsAndExitsAfterSixSeconds() throws Exception {
        DataHubEndpoints.playero = "app_logout";
        LogReportUtils.getDefault().onLoginReport("Ann", "u1");
        // The toast is the first visible sign that the app_logout response was handled.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // the exit waits on the main thread 6 s from now; the test never lets it run
        assertEquals(SystemClock.uptimeMillis() + 6000,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        // Dropping the pending exit keeps it from running in later tests.
        TWSDK.getInstance().getMainThreadHandler().removeCallbacksAndMessages(null);
    }

    @Test
    public void twh5ReportPostsRegisterAndPay() throws Exception {
        // TWH5Report posts both events to REPORT; they are keyed by their "do" parameter because
        // arrival order is not fixed, and ad_id "3" is the value passed to TWH5Report in setUp.
        LogReportUtils.getDefault().onRegisterReport(new FastRegResult());
        TWPayParams pay = new TWPayParams();
        pay.setOrderID("order9");
        LogReportUtils.getDefault().onPayReport(pay, "order9", true);
        await(() -> calls(REPORT, null).size() == 2);
        Map<String, SdkServers.Call> byDo = new HashMap<>();
        for (SdkServers.Call call : calls(REPORT, null)) {
            byDo.put(call.param("do"), call);
        }
        assertEquals("3", byDo.get("game_reg").param("ad_id"));
        assertEquals("order9", byDo.get("pay").param("ext"));
    }

    /**
     * Only calls since from count; a null activityName matches any call to the path, otherwise the
     * "activity" parameter must match.
     */
    private List<SdkServers.Call> calls(String hostAndPath, String activityName) {
        List<SdkServers.Call> calls = new ArrayList<>();
        for (SdkServers.Call call : SdkServers.RECEIVED.subList(from, SdkServers.RECEIVED.size())) {
            if ((call.host + call.path).equals(hostAndPath)
                    && (activityName == null || activityName.equals(call.param("activity")))) {
                calls.add(call);
            }
        }
        return calls;
    }

    private int heartbeats() {
        return calls(DataHubEndpoints.PATH, "ods_sdk_heartbeat_log").size();
    }

    private int reports(String clickId) throws Exception {
        return all(clickId).length();
    }

    /**
     * Each step-log call carries a JSON array in des_data; entries are matched by click_id, and
     * each match gets the call's appid added so tests can check it.
     */
    private JSONArray all(String clickId) throws Exception {
        JSONArray found = new JSONArray();
        for (SdkServers.Call call : calls(DataHubEndpoints.PATH, "ods_sdk_step_log")) {
            JSONArray batch = new JSONArray(call.param("des_data"));
            for (int i = 0; i < batch.length(); i++) {
                if (clickId.equals(batch.getJSONObject(i).optString("click_id"))) {
                    found.put(batch.getJSONObject(i).put("appid", call.param("appid")));
                }
            }
        }
        return found;
    }

    /**
     * Returns the earliest matching report, since calls are scanned in arrival order.
     */
    private JSONObject awaitReport(String clickId) throws Exception {
        await(() -> reports(clickId) > 0);
        return all(clickId).getJSONObject(0);
    }

    /**
     * Up to 100 passes of 50 ms, about 5 s; each pass first idles the main looper so posted
     * callbacks run, and the sleep gives background senders real time.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met within 5 s");
    }

    /**
     * Resolves a view id by name in the app package, for views inside the dialog.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private String text(DialogFragment dialog, String name) {
        return ((TextView) dialog.getDialog().findViewById(id(name))).getText().toString();
    }
}
