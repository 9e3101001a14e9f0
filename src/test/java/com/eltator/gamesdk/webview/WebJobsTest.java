/*
 * Tests the SDK's web side. It covers TwDialogWebActivity's URL rules, window sizing and file
 * chooser, the H5CacheWebview game view and its resource cache, and WebJs calls for payment, role
 * reports, extension actions and user switching. setUp starts SdkServers and sets a game Activity
 * as SDK context. It then puts a logged-in user (uid 77, session s-9) in both
 * TwBaseInfo.gTwLoginReturn and TWSDK and adds a Recorder to LogReportUtils. tearDown clears the
 * user and this test's EventBus registration.
 */
package com.eltator.gamesdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.activity.TwDialogWebActivity;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.webview.js.WebJs;
import com.eltator.gamesdk.webview.webview.H5CacheWebview;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.util.UrlUtil;
import com.eltator.report.base.AbstractReport;
import com.google.gson.Gson;
import com.landebex.pluginlib.PluginMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SdkServers;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /** What the SDK hands to LogReportUtils, as "call:args". */
    public static class Recorder extends AbstractReport {
        /**
         * A thread-safe list, since reports may be added while the test thread is polling it.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void onIntervalReport(String event, JSONObject args) {
            calls.add("interval:" + event);
        }

        @Override
        public void onOrderReport(TWPayParams params, Object... args) {
            calls.add("order:" + params.getOrderID());
        }

        @Override
        public void onReport(String event, JSONObject args) {
            // Keeps the JSON text of args so tests can search it for the order id.
            calls.add("report:" + event + ":" + args);
        }

        @Override
        public void onUserInfoReport(String accountId, String accountName, String roleId, String roleName,
                                     String roleLevel, String serverId, String serverName, String vipLevel, Object... args) {
            calls.add("user:" + roleId + ":" + roleName + ":" + serverId);
        }
    }

    private final Recorder recorder = new Recorder();
    private Activity game;
    /**
     * Collects PluginMessage posts once the test registers this instance with EventBus.
     */
    private final List<Object> posted = new CopyOnWriteArrayList<>();

    /**
     * This EventBus finds handlers by the public onEvent name and parameter type, so the signature
     * must stay as it is.
     */
    public void onEvent(PluginMessage message) {
        posted.add(message);
    }

    @Before
    public void setUp() {
        SdkServers.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TWSDK.getInstance().setContext(game, "1001");
        // The login return holds the session, uid and domain that later show up in built URLs,
        // e.g. phpsessid=s-9&userid=77.
        TwBaseInfo.gTwLoginReturn = new Gson().fromJson(
                "{\"ret\":1,\"sessionid\":\"s-9\",\"uid\":\"77\",\"uname\":\"ann\",\"curr_domain\":\"https://www.gamesdk.example\"}",
                LoginReturn.class);
        TWSDK.getInstance().setUser(new TwUser("77", "ann", "s-9"));
        LogReportUtils.getDefault().addReport(recorder);
    }

    @After
    public void tearDown() {
        // Clears the static login state so it does not carry over into other tests.
        TwBaseInfo.gTwLoginReturn = null;
        TWSDK.getInstance().setUser(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Polls up to 200 times at 25 ms each (5 s), idling the main looper after each sleep. Unlike
     * StandIn.await, it returns quietly on time-out and leaves the following assertions to fail.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static WebView webViewOf(Activity activity) {
        // The WebView is the first child of the eltator_ll_blank_view container, found by resource
        // name.
        ViewGroup blank = activity.findViewById(activity.getResources()
                .getIdentifier("eltator_ll_blank_view", "id", activity.getPackageName()));
        return (WebView) blank.getChildAt(0);
    }

    @Test
    public void webDialogLoadsByItsRulesReportsOnceAndCloses() throws Exception {
        // Action 410 with a target URL on the SDK domain: the loaded URL goes through the hdlogin
        // page with the session and user id, and the encoded target URL at the end.
        ActivityController<TwDialogWebActivity> signed = Robolectric.buildActivity(TwDialogWebActivity.class,
                new Intent().putExtra("url", "https://www.gamesdk.example/gift").putExtra("action", "410")).setup();
        String loaded = shadowOf(webViewOf(signed.get())).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://www.game-sdk.example/api/hdlogin/sdk_android.php?phpsessid=s-9&userid=77"));
        assertTrue(loaded, loaded.endsWith("&url=" + Uri.encode("https://www.gamesdk.example/gift")));

        // onPageFinished is called twice, but only one interval report for action 410 is expected.
        ShadowWebView shadow = shadowOf(webViewOf(signed.get()));
        shadow.getWebViewClient().onPageFinished(webViewOf(signed.get()), loaded);
        shadow.getWebViewClient().onPageFinished(webViewOf(signed.get()), loaded);
        assertEquals(List.of("interval:410"), recorder.calls);

        ((TwDialogWebActivity.JavascriptInterfaces) shadow.getJavascriptInterface("imagelistner")).closeActivity();
        assertTrue(signed.get().isFinishing());

        // Neither URL is wrapped in the session head: one chat page, and one that already carries
        // phpsessid and time.
        for (String url : new String[]{"https://kf.53kf.example/chat", "https://a.example/p?phpsessid=1&time=2"}) {
            TwDialogWebActivity plain = Robolectric.buildActivity(TwDialogWebActivity.class,
                    new Intent().putExtra("url", url)).setup().get();
            assertEquals(url, shadowOf(webViewOf(plain)).getLastLoadedUrl());
        }
        // is_join_head false loads the URL unchanged, and aspect_ratio true makes the window a
        // square.
        TwDialogWebActivity noHead = Robolectric.buildActivity(TwDialogWebActivity.class,
                new Intent().putExtra("url", "https://x.example/").putExtra("is_join_head", false)
                        .putExtra("aspect_ratio", true)).setup().get();
        assertEquals("https://x.example/", shadowOf(webViewOf(noHead)).getLastLoadedUrl());
        DisplayMetrics screen = noHead.getResources().getDisplayMetrics();
        // The square side is 0.9 of the shorter screen side; for example, a 1080x1920 screen gives
        // (int)(1080*0.9) = 972.
        int side = (int) (Math.min(screen.widthPixels, screen.heightPixels) * 0.9);
        assertEquals(side, noHead.getWindow().getAttributes().width);
        assertEquals(side, noHead.getWindow().getAttributes().height);
        // Without aspect_ratio, the window is 0.9 of the screen width by 0.95 of its height.
        assertEquals((int) (screen.heightPixels * 0.95), signed.get().getWindow().getAttributes().height);
        assertEquals((int) (screen.widthPixels * 0.9), signed.get().getWindow().getAttributes().width);
        // The no-head close button finishes the activity.
        noHead.findViewById(noHead.getResources().getIdentifier("eltator_btn_nof_icon_close", "id",
                noHead.getPackageName())).performClick();
        assertTrue(noHead.isFinishing());
    }

    @Test
    public void fileChooserHandsTheChosenFileBackAndNoneOnCancel() {
        TwDialogWebActivity dialog = Robolectric.buildActivity(TwDialogWebActivity.class,
                new Intent().putExtra("url", "https://x.example/")).setup().get();
        WebView webView = webViewOf(dialog);
        // Two rounds: the first returns a file with RESULT_OK, the second cancels with no data.
        Uri[][] chosen = new Uri[2][];
        boolean[] answered = new boolean[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            ValueCallback<Uri[]> callback = value -> { chosen[n] = value; answered[n] = true; };
            // Each chooser call starts an activity for result, which the shadow answers just
            // below.
            shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
            Intent request = shadowOf(dialog).getNextStartedActivityForResult().intent;
            Uri file = Uri.parse("content://files/photo.png");
            shadowOf(dialog).receiveResult(request, n == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    n == 0 ? new Intent().setData(file) : null);
        }
        assertEquals(Uri.parse("content://files/photo.png"), chosen[0][0]);
        // A cancel still answers the callback, with null rather than an empty array.
        assertTrue(answered[1]);
        assertNull(chosen[1]);
    }

    @Test
    public void gameWebViewLoadsTheGameAndCachesItsResources() throws Exception {
        H5CacheWebview webview = new H5CacheWebview(game);
        int[] finished = {0};
        webview.setCallback(() -> finished[0]++);
        ShadowLog.clear();
        // The log check confirms that building the in-game URL writes no log line containing the
        // session id.
        String url = UrlUtil.getUrl(TWSDK.getInstance().getUser());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the session is not logged", item.msg.contains("s-9"));
        }
        assertTrue(url, url.startsWith("https://www.gamesdk.example/api/h5/inGame.php?appid=1001&uname=ann&uid=77&sessionid=s-9"));
        webview.loadwebUrl(url);
        assertEquals(url, shadowOf(webview).getLastLoadedUrl());
        // The callback counts the game page finishing but not about:blank, hence exactly 1.
        shadowOf(webview).getWebViewClient().onPageFinished(webview, url);
        webview.loadBlank();
        shadowOf(webview).getWebViewClient().onPageFinished(webview, "about:blank");
        assertEquals(1, finished[0]);

        int[] served = {0};
        // The route numbers each fetch of the script, so a cached copy keeps showing the old
        // number.
        SdkServers.route("www.gamesdk.example/game/app.js", call -> call.reply("var n = " + (++served[0]) + ";"));
        WebJs js = (WebJs) shadowOf(webview).getJavascriptInterface("twAnd");
        // Clears the cache (strInfo 2) so the first intercept has to fetch.
        js.removeCache("{\"strInfo\":2}");
        // Both intercepts return n = 1: the second one is served from the cache without a new
        // fetch.
        for (int i = 0; i < 2; i++) {
            WebResourceResponse response = shadowOf(webview).getWebViewClient()
                    .shouldInterceptRequest(webview, "https://www.gamesdk.example/game/app.js?v=1");
            assertEquals("var n = 1;", new String(response.getData().readAllBytes()));
        }
        // The game page itself is not intercepted; null leaves its loading to the WebView.
        assertNull(shadowOf(webview).getWebViewClient().shouldInterceptRequest(webview, url));
        // Clearing again makes the next intercept fetch, which now gets n = 2.
        js.removeCache("{\"strInfo\":2}");
        WebResourceResponse again = shadowOf(webview).getWebViewClient()
                .shouldInterceptRequest(webview, "https://www.gamesdk.example/game/app.js?v=1");
        assertEquals("var n = 2;", new String(again.getData().readAllBytes()));
    }

    @Test
    public void pagePaysThroughTheSdkAndRefusesABadPrice() throws Exception {
        WebJs js = new WebJs(game);
        // Counts earlier sdk.php calls so that only the ones made by this test are checked.
        int orders = SdkServers.received("www.gamesdk.example/api/h5/sdk.php").size();
        // A non-numeric price ("six") is refused before any order is sent.
        js.pay("1", "ext-1", "six", "p1", "Gems", "60 gems", "r9", "3", "Hero", "s1", "Server 1", "0");
        shadowOf(Looper.getMainLooper()).idle();
        // A non-numeric role level ("Lv3") is refused as well.
        js.pay("1", "ext-1", "6", "p1", "Gems", "60 gems", "r9", "Lv3", "Hero", "s1", "Server 1", "0");
        shadowOf(Looper.getMainLooper()).idle();

        js.pay("1", "ext-1", "6", "p1", "Gems", "60 gems", "r9", "3", "Hero", "s1", "Server 1", "0");
        // Waits for the order report and the purchase report from the valid call.
        waitFor(() -> recorder.calls.size() >= 2);
        List<SdkServers.Call> calls = SdkServers.received("www.gamesdk.example/api/h5/sdk.php");
        assertEquals(orders + 1, calls.size()); // the bad price and the bad level sent no order
        // The only new call is the pay_order request, and its orderid links the reports and the
        // opened page.
        SdkServers.Call order = calls.get(orders);
        assertEquals("pay_order", order.param("do"));
        assertEquals("6", order.param("paymoney"));
        String orderId = order.param("orderid");
        assertEquals("order:" + orderId, recorder.calls.get(0));
        assertTrue(recorder.calls.get(1), recorder.calls.get(1).startsWith("report:SDK_PURCHASE:")
                && recorder.calls.get(1).contains(orderId));
        // The payment page opens in TwDialogWebActivity with the order id in its URL.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(TwDialogWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains(orderId));
    }

    @Test
    public void pageReportsTheRoleSwitchesUserAndSendsExtensionActions() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebJs js = new WebJs(page);
        // A role id of "0" is not saved to game_usr_info; the real role id in the next call is
        // saved and reported.
        js.reportUserInfo("{\"event_type\":\"enterServer\",\"serverID\":\"s1\",\"roleID\":\"0\",\"roleName\":\"Hero\"}");
        assertEquals("", SPUtils.get(page, "game_usr_info", ""));
        js.reportUserInfo("{\"event_type\":\"enterServer\",\"serverID\":\"s1\",\"roleID\":\"r9\",\"roleName\":\"Hero\"}");
        assertTrue(((String) SPUtils.get(page, "game_usr_info", "")).contains("\"roleID\":\"r9\""));
        // The user report is recorded ahead of the enterServer report.
        assertEquals("user:r9:Hero:s1", recorder.calls.get(2));
        assertTrue(recorder.calls.get(3), recorder.calls.get(3).startsWith("report:enterServer:"));

        // Registers this test so EventBus posts reach onEvent; tearDown unregisters it.
        EventBus.getDefault().register(this);
        // The bgm action is posted to EventBus as a PluginMessage carrying the same action name.
        js.extensionAction("{\"action\":\"bgm\",\"data\":{\"on\":1}}");
        assertEquals("bgm", ((PluginMessage) posted.get(0)).getAction());
        // open_url with type 1 opens the given URL in TwDialogWebActivity.
        js.extensionAction("{\"action\":\"open_url\",\"data\":{\"type\":1,\"url\":\"https://www.gamesdk.example/news\"}}");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(TwDialogWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.gamesdk.example/news", opened.getStringExtra("url"));
        // close_wb finishes the Activity the WebJs was built with.
        js.extensionAction("{\"action\":\"close_wb\"}");
        assertTrue(page.isFinishing());

        // switchUser clears the user in both TWSDK and TwBaseInfo.
        js.switchUser();
        assertNull(TWSDK.getInstance().getUser());
        assertNull(TwBaseInfo.gTwLoginReturn);
    }
}
