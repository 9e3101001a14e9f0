/*
 * Robolectric tests, on API 35, for one-key sign-in through the TwOneLoginHelper singleton. setUp
 * installs a listener that turns each callback into a short string in events and inits the helper
 * with an app id; tests then compare those strings. A successful pre-get lets requestToken show
 * the authorisation page as a dialog whose buttons either give a token or hand off to other
 * sign-ins. After a failed or expired pre-get, requestToken reports a failure instead. Since the
 * helper is shared, each setUp replaces the listener and init state left by the previous test.
 */
package com.eltator.onelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** One-key sign-in through TwOneLoginHelper over the OneLogin stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TwOneLoginHelperTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private TwOneLoginHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = TwOneLoginHelper.getInstance();
        helper.setAbstractTwOneLoginListener(new AbstractTwOneLoginListener() {
            @Override public void gotoOrderPhoneLogin() { events.add("order"); }
            @Override public void gotoAccountLogin() { events.add("account"); }
            @Override public void gotoRegister() { events.add("register"); }
            @Override public void onAuthActivityCreate() { events.add("page"); }
            // Records the masked number and whether a token request should follow.
            @Override public void onPreGetTokenSuccess(String number, boolean shouldRequestToken) {
                events.add("pre " + number + " " + shouldRequestToken);
            }
            @Override public void onPreGetTokenFail(int status, String errorData) {
                events.add("preFail " + status + " " + errorData);
            }
            @Override public void onRequestTokenSuccess(String processId, String token, String authCode) {
                // Records only whether the ids are non-empty and the token length, since the
                // values change from run to run.
                events.add("token " + !processId.isEmpty() + " " + token.length() + " " + !authCode.isEmpty());
            }
            @Override public void onRequestTokenFail(int status, String errorData) { events.add("fail " + status); }
        });
        helper.init(activity, "onelogin-app-1");
    }

    @Test
    public void preGetThenLoginGivesToken() {
        // The pre-get result arrives through the main looper, so the idle must come before any
        // check.
        helper.preGetToken();
        idle();
        assertEquals(1, events.size());
        // The number is masked as three digits starting with 1, four asterisks and four digits;
        // the flag is false for a plain pre-get.
        assertTrue(events.get(0), events.get(0).matches("pre 1\\d\\d\\*\\*\\*\\*\\d{4} false"));
        assertTrue(helper.isPreGetTokenResultValidate());

        // false keeps the register row visible; true hides it, as the second test shows.
        helper.requestToken(activity, false);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertEquals("page", events.get(1));
        assertEquals(View.VISIBLE, view(page, "eltator_one_register_parent").getVisibility());
        assertEquals(View.VISIBLE, view(page, "eltator_account_login").getVisibility());
        // no H5GAME_ISTANWANLOGO meta-data: the logo bar is hidden
        assertEquals(View.GONE, view(page, "eltator_logo_topbar").getVisibility());

        // This button is found by its text, as it is not looked up by id here.
        byText(page.getWindow().getDecorView(), "本机号码一键登录").performClick();
        // The token is 64 characters, and the page closes after success.
        assertEquals("token true 64 true", events.get(2));
        assertFalse(page.isShowing());
        // the pre-get token is used up by the login
        assertFalse(helper.isPreGetTokenResultValidate());
    }

    @Test
    public void pageButtonsLeadToOtherSignIns() {
        // Each pair is a button (an id name when it starts with eltator_, else its visible text)
        // and the event it should produce; each click closes the page, so every pass pre-gets and
        // opens it again.
        String[][] clicks = {{"其他手机号码登录", "order"}, {"返回", "order"},
                {"eltator_account_login", "account"}, {"eltator_one_register", "register"}};
        for (String[] click : clicks) {
            events.clear();
            helper.preGetToken();
            idle();
            helper.requestToken(activity, false);
            Dialog page = ShadowDialog.getLatestDialog();
            View button = click[0].startsWith("eltator_") ? view(page, click[0])
                    : byText(page.getWindow().getDecorView(), click[0]);
            button.performClick();
            // The button name is the failure message, naming which click went wrong.
            assertEquals(click[0], click[1], events.get(events.size() - 1));
            assertFalse(page.isShowing());
        }

        // true hides the register row and its divider but keeps account login.
        helper.requestToken(activity, true);
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, view(page, "eltator_one_register_parent").getVisibility());
        assertEquals(View.GONE, view(page, "center_line").getVisibility());
        assertEquals(View.VISIBLE, view(page, "eltator_account_login").getVisibility());
        events.clear();
        // cancel acts as the back key and, like the back button, leads to "order".
        page.cancel(); // the back key, as the back button
        idle();
        assertEquals("[order]", events.toString());
        assertFalse(page.isShowing());
    }

    @Test
    public void failedInitAndExpiredPreGetFail() {
        // An empty app id makes init fail: pre-get reports 500 with a message, and requestToken
        // then fails with -1.
        helper.init(activity, "");
        helper.preGetToken();
        idle();
        helper.requestToken(activity, false);
        idle();
        assertEquals("[preFail 500 not initialised, fail -1]", events.toString());

        events.clear();
        helper.init(activity, "onelogin-app-1");
        helper.preGetToken();
        idle();
        // Advancing the clock three minutes makes the stored pre-get expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(helper.isPreGetTokenResultValidate());
        // events[0] is the pre-get from before expiry; requestToken then fails with -2 and starts
        // a new pre-get whose flag is true.
        helper.requestToken(activity, false);
        idle();
        // fails with -2 and pre-gets again, this time to request the token
        assertEquals("fail -2", events.get(1));
        assertTrue(events.get(2), events.get(2).startsWith("pre ") && events.get(2).endsWith(" true"));
        assertTrue(helper.isPreGetTokenResultValidate());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(Dialog page, String idName) {
        // Ids resolve through the helper's own addRInfo, relative to the activity.
        return page.findViewById(TwOneLoginHelper.addRInfo(activity, "id", idName));
    }

    /**
     * Depth-first search in child order that returns the first TextView whose characters equal
     * text, or null.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
