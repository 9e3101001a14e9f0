/*
 * Robolectric tests of the float ball. setUp signs in a fixed user with a saved session and
 * registers a report recorder; each test then starts the ball through TwFloatViewManager with the
 * logo metadata flag set, drives it with synthetic touches and inspects the popups and dialogs it
 * opens. tearDown destroys the ball, clears the manager's static instance and removes the recorder
 * from the shared report list so the tests stay independent. Reflection reaches private state such
 * as the menu handler, its side popups and Boom's instance and executor.
 */
package com.eltator.gamesdk.floatView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.utils.RSAUtils;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.dialog.TwAccountDialog;
import com.eltator.gamesdk.floatView.view.TwFloatViewNormal;
import com.eltator.gamesdk.floatView.view.nologo.TwFloatMenuOnClick;
import com.eltator.gamesdk.floatView.view.nologo.UserCenterNologoDialog;
import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.logreport.LogReportUtils;
import com.eltator.report.base.AbstractReport;
import com.google.gson.Gson;
import com.landebex.boom.Boom;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class TwFloatViewTest {

    /**
     * Login return JSON for uid 77, parsed as the global login return and saved Base64-encoded as
     * login_session, matching the user set in setUp.
     */
    private static final String SESSION = "{\"uid\":\"77\",\"uname\":\"player\",\"sessionid\":\"s1\"}";
    /**
     * Event names the recorder receives; the list is thread-safe because reports may arrive off
     * the test thread.
     */
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private final AbstractReport recorder = new AbstractReport() {
        @Override
        public void onIntervalReport(String event, JSONObject args) {
            reported.add(event);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TWSDK.getInstance().setContext(activity, "1001");
        TwUser user = new TwUser("77", "player", "tok");
        // gift_bag 0 and customer 1 hide the gift entry and show customer service in the no-logo
        // centre, as the third test checks.
        user.setFloat_window_config(new Gson().fromJson("{\"gift_bag\":0,\"customer\":1}", TwUser.FloatWindowConfig.class));
        TWSDK.getInstance().setUser(user);
        TwBaseInfo.gTwLoginReturn = new Gson().fromJson(SESSION, LoginReturn.class);
        SPUtils.put(activity, "login_session", RSAUtils.Base64Utils.encode(SESSION.getBytes()));
        LogReportUtils.getDefault().addReport(recorder);
    }

    @After
    public void tearDown() throws Exception {
        TwFloatViewManager.getInstance().onDestroyFloatView();
        // Clearing the static instance keeps one test's manager from reaching the next.
        TwFloatViewManager.mInstance = null;
        ((List<?>) field(LogReportUtils.getDefault(), "reports")).remove(recorder);
    }

    /**
     * Sets the H5GAME_ISTANWANLOGO metadata that picks the logo or no-logo ball, starts it, runs
     * posted work and returns the popup the manager now holds.
     */
    private PopupWindow start(boolean logo) {
        Bundle meta = new Bundle();
        meta.putBoolean("H5GAME_ISTANWANLOGO", logo);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = meta;
        TwFloatViewManager.getInstance().startFloatView(activity);
        idle();
        return TwFloatViewManager.getInstance().mFlaotView;
    }

    private View ball() {
        return TwFloatViewManager.getInstance().mFlaotView.getContentView().findViewById(id("img_floatwindows"));
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private void touch(int action, int x) {
        // One event at (x, 300) with zero down and event times; idle() then runs what the touch
        // handler posted.
        ball().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 300, 0));
        idle();
    }

    private void click() {
        // Down and up at the same x with no move between them count as a tap.
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_UP, 5);
    }

    private void drag(int fromX, int toX) {
        // A single move before the up, so the release happens at toX, the position the snap works
        // from.
        touch(MotionEvent.ACTION_DOWN, fromX);
        touch(MotionEvent.ACTION_MOVE, toX);
        touch(MotionEvent.ACTION_UP, toX);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment shown(String tag) {
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private View view(DialogFragment dialog, String name) {
        return dialog.getView().findViewById(id(name));
    }

    /** The SDK page a gift-bag or customer-service dialog loads. */
    private String page(DialogFragment dialog) {
        return shadowOf((WebView) view(dialog, "eltator_wv_sdk_page")).getLastLoadedUrl();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner instanceof Class ? null : owner);
    }

    private static int x(PopupWindow popup) {
        // The popup's window x, read from its root view's WindowManager layout params, which the
        // snap changes.
        return ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).x;
    }

    @Test
    public void logoBallShowsEventIconAndClickLoadsSavedSessionOpensUserCentreAndItsGiftPage() throws Exception {
        List<JSONObject> events = new CopyOnWriteArrayList<>();
        // The check call gets an answer carrying data.flag; every other request's params are
        // collected as a sent event.
        Boom.init(activity.getApplication(), (host, path, params, callBack) -> {
            if (path.endsWith("check")) {
                callBack.onResponse(new JSONObject(Collections.singletonMap("data", Collections.singletonMap("flag", "f"))));
            } else {
                events.add(params);
            }
        });
        try {
            String icon = "https://cdn.example/event.png";
            // The icon bitmap is written into the disk cache under ImageLoader's md5 name, so the
            // ball shows it as a BitmapDrawable without a download.
            SPUtils.put(activity, "event_info", "{\"ret\":1,\"data\":{\"eventInfo\":{\"icon\":\"" + icon + "\",\"status\":true}}}");
            try (FileOutputStream out = new FileOutputStream(ImageLoader.getInstance().getDiskCacheDir(activity, ImageLoader.getInstance().md5(icon)))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Cleared so the click has to reload the login return from the saved session.
            TwBaseInfo.gTwLoginReturn = null;
            PopupWindow floatView = start(true);
            assertTrue(floatView instanceof TwFloatViewNormal && floatView.isShowing());
            assertTrue(ball().getBackground() instanceof BitmapDrawable);

            click();
            assertEquals("77", TwBaseInfo.gTwLoginReturn.getUid());
            // Up to 100 waits of 50 ms for Boom's executor to send the event.
            for (int i = 0; i < 100 && events.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertTrue(events.toString().contains("local_login_session"));
            assertFalse("the session itself is not reported", events.toString().contains("sessionid"));
            DialogFragment centre = shown("twUserCenterDialog");
            assertEquals("player", ((TextView) view(centre, "eltator_tv_user_center_name")).getText().toString());
            assertTrue(reported.contains("150"));
            view(centre, "eltator_tv_user_center_gift").performClick();
            // The gift page url carries the app id, uid and session id from the reloaded session.
            assertEquals("https://www.gamesdk.example/api/h5/sdk.php?do=giftBag&appid=1001&uid=77&sessionid=s1",
                    page(shown("twGiftBagDialog")));
        } finally {
            // Boom starts once per process: end this one for the other tests
            ((ExecutorService) field(field(Boom.class, "boom"), "executorService")).shutdownNow();
            // The executor was stopped above; clearing the static field lets the next Boom.init
            // build a new instance.
            Field boom = Boom.class.getDeclaredField("boom");
            boom.setAccessible(true);
            boom.set(null, null);
        }
    }

    @Test
    public void dragSnapsToASideHalfHidesAfterThreeSecondsAndPausesResumesDestroys() throws Exception {
        start(true);
        PopupWindow floatView = start(true); // a second sign-in: the ball on screen is the one driven
        // Releasing at 300 snaps to the right edge, x being screen width minus ball width;
        // releasing at 100 snaps to the left, x 0.
        drag(10, 300);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - ball().getWidth(), x(floatView));
        drag(300, 100);
        assertEquals(0, x(floatView));

        // No hide animation yet after 2.5 s; up to 70 more polls of 50 ms, 3.5 s more, must then
        // see it start.
        Thread.sleep(2500);
        idle();
        assertNull(ball().getAnimation());
        for (int i = 0; i < 70 && ball().getAnimation() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        Animation halfHidden = ball().getAnimation();
        assertNotNull(halfHidden);
        // A touch replaces the half-hidden animation with a different one.
        touch(MotionEvent.ACTION_DOWN, 5);
        assertNotSame(halfHidden, ball().getAnimation());
        touch(MotionEvent.ACTION_UP, 5);

        // onPause makes the ball INVISIBLE, keeping its layout, and onResume shows it again.
        TwFloatViewManager.getInstance().onPause();
        assertEquals(View.INVISIBLE, ball().getVisibility());
        TwFloatViewManager.getInstance().onResume();
        assertEquals(View.VISIBLE, ball().getVisibility());
        TwFloatViewManager.getInstance().onDestroyFloatView();
        assertFalse(floatView.isShowing());
    }

    @Test
    public void noLogoBallOpensCentreByConfigMenuOnItsSideEachEntryItsDialogAndLogoutEndsTheSession() throws Exception {
        // Without the logo flag a tap opens the no-logo centre, whose entries follow setUp's float
        // window config.
        start(false);
        click();
        DialogFragment centre = shown("logindialog");
        assertTrue(centre instanceof UserCenterNologoDialog);
        assertEquals(View.GONE, view(centre, "eltator_tv_user_center_gift").getVisibility());
        assertEquals(View.VISIBLE, view(centre, "eltator_tv_user_center_customer").getVisibility());
        centre.dismissAllowingStateLoss();

        // The menu click handler is taken from the popup so the side menus can be opened directly.
        TwFloatMenuOnClick menu = field(TwFloatViewManager.getInstance().mFlaotView, "mFloatViewOnClick");
        // Each row holds the view id part, the dialog tag and the do value expected in the loaded
        // page url.
        String[][] entries = {{"gift", "twGiftBagDialog", "giftBag"},
                {"customservice", "twContactCustomerServicesDialog", "customerService"}};
        PopupWindow popup = null;
        // The ball starts on the left; dragging it to 300 moves it right, where the menu opens as
        // mViewRight and its ids end in _right.
        for (String side : new String[]{"left", "right"}) {
            if (side.equals("right")) {
                drag(10, 300);
            }
            for (String[] entry : entries) {
                menu.onClick(ball());
                popup = field(menu, side.equals("left") ? "mViewLeft" : "mViewRight");
                assertTrue(side, popup.isShowing());
                // Entry ids follow eltator_rbtn_float_, then the entry, then the side.
                popup.getContentView().findViewById(id("eltator_rbtn_float_" + entry[0] + "_" + side)).performClick();
                DialogFragment dialog = shown(entry[1]);
                assertTrue(page(dialog).contains("do=" + entry[2] + "&appid=1001&uid=77"));
                assertFalse(popup.isShowing());
                dialog.dismissAllowingStateLoss();
            }
        }

        // popup still holds the right-side menu from the last pass, whose account entry opens
        // TwAccountDialog under the user centre's tag.
        menu.onClick(ball());
        popup.getContentView().findViewById(id("eltator_rbtn_float_account_right")).performClick();
        DialogFragment account = shown("twUserCenterDialog");
        assertTrue(account instanceof TwAccountDialog);
        // Logout from the account dialog clears the user, the login return and the saved session,
        // and closes both the menu and the ball.
        view(account, "eltator_tv_account_logout").performClick();
        idle();
        assertNull(TWSDK.getInstance().getUser());
        assertNull(TwBaseInfo.gTwLoginReturn);
        assertFalse(SPUtils.contains(activity, "login_session"));
        assertFalse(popup.isShowing());
        assertFalse(TwFloatViewManager.getInstance().mFlaotView.isShowing());
    }
}
