/*
 * Robolectric tests that drive the SDK's permission flow on a real Activity: the agreement dialog,
 * the per-permission tip dialogs, the system permission requests, the stored refusal state, the
 * need-permission checks, the default dialog and PermissionManager's ask-again loop. Each
 * PermissionDataManager is built from JSON config parsed by Gson, and its listener writes outcomes
 * into the shared results list. The helper shown commits pending fragment work and returns a
 * dialog only while it is visible, click taps a view found by its resource name, and answer plays
 * the system's reply to whichever permission request is pending. Some state outlives a single
 * manager because the code keeps it in SPUtils preferences: the agreement flag, the refusal states
 * and the refusal time. Later steps in a test rely on what earlier steps stored there.
 */
package com.eltator.permissioncheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.activity.TwDialogWebActivity;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.permission.PermissionListener;
import com.eltator.gamesdk.permission.PermissionManager;
import com.eltator.gamesdk.utils.SPUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    /**
     * NAMES is the extra key under which a permission request intent carries the names it asks
     * for; answer reads the names from it and echoes them back under the same key.
     */
    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE", PHONE = "android.permission.READ_PHONE_STATE",
            READ = "android.permission.READ_EXTERNAL_STORAGE",
            NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * Gson's lenient parsing accepts the unquoted keys and single quotes. The userOnceDetail text
     * yields two keyword links. saveDetail turns on a storage tip titled "Storage", while
     * deviceDetail with winSwitch 0 lets the phone permission be asked with no tip, as the first
     * test checks.
     */
    static final String DATA = "{userOnceDetail:{winSwitch:1,gameText:'Read [terms] and [privacy].',"
            + "gameService:{keyWord:'[terms]',url:'u1'},gameSecret:{keyWord:'[privacy]',url:'u2'}},"
            + "saveDetail:{winSwitch:1,gameTitle:'Storage'},deviceDetail:{winSwitch:0}}";
    Activity activity;
    /**
     * Successes are stored as their code and rejections as the negated code, so a rejected 200
     * would show up as -200.
     */
    final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() brings the activity to resumed so dialog fragments can show; TWSDK is given the
        // activity before any manager is built.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TWSDK.getInstance().setContext(activity, "1");
    }

    PermissionDataManager manager() {
        return manager(DATA);
    }

    PermissionDataManager manager(String data) {
        // This overload lets a test change one field of DATA by string replacement, as the
        // mandatory-permission test does.
        PermissionDataManager m = new PermissionDataManager(new Gson().fromJson(data, InitBeforeBean.DataDTO.class));
        m.setPermissionListern(new PermissionDataManager.PermissionListern() {
            public void onPermissionSucc(int code, String msg) { results.add(code); }
            public void onPermissionReject(int code, String msg) { results.add(-code); }
        });
        return m;
    }

    View shown(String tag) {
        // Idling first commits pending fragment transactions; without it a dialog shown a moment
        // ago would not be found by its tag yet.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Returns null when there is no fragment, no dialog, or the dialog is dismissed; tests
        // assert null to mean "not shown" or "closed".
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getView();
    }

    <T extends View> T view(View v, String id) {
        // Resolves the id by its string name in the activity's package, so no R class is needed;
        // an unknown name gives id 0, findViewById returns null, and the caller fails with a
        // NullPointerException.
        return v.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    void click(View v, String id) {
        view(v, id).performClick();
        // Idling lets the work posted by the click run before the next assertion: a dismiss, the
        // next dialog, or a permission request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the system's answer to the pending request; returns the permissions asked for */
    String[] answer(boolean grant) {
        shadowOf(Looper.getMainLooper()).idle();
        // This consumes the recorded request, so a second call only sees a newer one; null means
        // nothing was asked, which tests use to prove that no request was made.
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        if (r == null) return null;
        String[] names = r.intent.getStringArrayExtra(NAMES);
        // A fresh int array is all zeros, which is PERMISSION_GRANTED; a denial fills it with -1
        // (PERMISSION_DENIED). Granting also updates the shadow application, so later permission
        // checks report the permission as held.
        int[] res = new int[names.length];
        if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
        else java.util.Arrays.fill(res, -1);
        // The reply uses the platform's permission result extras, so the activity routes it as a
        // permission result and not as an ordinary activity result.
        shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", res));
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    @Test
    public void agreementThenTipThenRequestsThenSuccess() {
        // No agreement flag is stored yet, so the flow starts with the agreement dialog.
        manager().initShowAgreementDialog();
        View agreement = shown("TwTemporaryAgreementDialog");
        Spanned text = (Spanned) ((TextView) view(agreement, "eltator_tv_dialog_content")).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The second span covers the "[privacy]" keyword, so clicking it must open the web
        // activity with u2, the gameSecret url.
        assertEquals("[privacy]", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(agreement);
        Intent web = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TwDialogWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("u2", web.getStringExtra("url"));

        // The right button agrees: it stores the agreement flag and then shows the storage tip,
        // which is tagged with the storage permission's name.
        click(agreement, "eltator_tv_dialog_right");
        assertEquals("agreement", SPUtils.get(activity, PermissionDataManager.AGREEMENT, ""));
        View tip = shown(STORAGE);
        assertEquals("Storage", ((TextView) view(tip, "eltator_tv_dialog_title")).getText().toString());
        // peek does not consume the request, so this checks that nothing was asked while the tip
        // is still open.
        assertNull("asked before the tip is agreed", shadowOf(activity).peekNextStartedActivityForResult());
        click(tip, "eltator_tv_dialog_right");
        // The storage request carries two names. Phone comes next, with no tip because its
        // winSwitch is 0.
        assertEquals(2, answer(true).length);
        assertNull("winSwitch 0: no tip", shown(PHONE));
        assertArrayEquals(new String[]{PHONE}, answer(true));
        // A single 200 arrives after the last request, not one per permission.
        assertEquals(List.of(200), results);
    }

    @Test
    public void refusedIsSavedAndAskedAgainOnlyAfterSevenDays() {
        // Storing the flag beforehand skips the agreement dialog.
        SPUtils.put(activity, PermissionDataManager.AGREEMENT, PermissionDataManager.AGREEMENT);
        manager().initShowAgreementDialog();
        assertNull(shown("TwTemporaryAgreementDialog"));
        // The left button refuses the tip. Storage state becomes -1, the refusal time is recorded,
        // and storage is not requested at all.
        click(shown(STORAGE), "eltator_tv_dialog_lift");
        assertEquals(-1, SPUtils.get(activity, SPUtils.PERMISSION_STORAGE_STATE, -100));
        long refusedAt = (Long) SPUtils.get(activity, SPUtils.PERMISSION_INTERVAL_TIME, 0L);
        assertTrue(System.currentTimeMillis() - refusedAt < 60000);
        // Only phone is asked, and denying it stores -1 for the device state. The flow still ends
        // in a 200 success and not in a rejection.
        assertArrayEquals(new String[]{PHONE}, answer(false));
        assertEquals(-1, SPUtils.get(activity, SPUtils.PERMISSION_DEVICE_STATE, -100));
        assertEquals(List.of(200), results);

        // This is a second manager within seven days of the refusal: it shows no tip and makes no
        // request. Across this start and the two onActivityResult calls, exactly two more 200
        // successes arrive.
        PermissionDataManager within = manager();
        within.initShowAgreementDialog();
        assertNull(shown(STORAGE));
        assertNull(answer(false));
        within.onActivityResult(1, 0, null);
        within.onActivityResult(20500, 0, null);
        assertEquals(List.of(200, 200, 200), results);

        // Moving the refusal time back eight days puts it past the seven-day window, so the
        // storage tip appears again.
        SPUtils.put(activity, SPUtils.PERMISSION_INTERVAL_TIME, refusedAt - 8L * 24 * 3600 * 1000);
        manager().initShowAgreementDialog();
        click(shown(STORAGE), "eltator_tv_dialog_right");
        assertNotNull(answer(true));
        // phone was asked before and Android shows no rationale: refused again without asking
        assertNull(answer(true));
        assertEquals(-1, SPUtils.get(activity, SPUtils.PERMISSION_DEVICE_STATE, -100));
        // Four outcomes in total: the three above plus one from this third run.
        assertEquals(4, results.size());
    }

    @Test
    public void refusedMandatoryPermissionStillLetsTheRestBeAsked() {
        SPUtils.put(activity, PermissionDataManager.AGREEMENT, PermissionDataManager.AGREEMENT);
        // isMust:1 marks storage as mandatory, yet refusing its tip still moves on to the phone
        // request and ends in 200.
        manager(DATA.replace("gameTitle:'Storage'", "gameTitle:'Storage',isMust:1")).initShowAgreementDialog();
        click(shown(STORAGE), "eltator_tv_dialog_lift");
        assertArrayEquals(new String[]{PHONE}, answer(true));
        assertEquals(List.of(200), results);
    }

    @Test
    public void refusingTheAgreementExits() {
        manager().initShowAgreementDialog();
        View agreement = shown("TwTemporaryAgreementDialog");
        // Making checkExit throw turns System.exit into a catchable exception whose message
        // carries the status. checkPermission is left empty so that installing and later removing
        // this manager is allowed.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) { }
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            click(agreement, "eltator_tv_dialog_lift");
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally keeps the override from leaking into later tests.
            System.setSecurityManager(null);
        }
        // Refusing the agreement leaves no agreement flag behind.
        assertFalse(SPUtils.contains(activity, PermissionDataManager.AGREEMENT));
    }

    @Test
    public void needPermissionStateAndMessage() {
        // No permission is granted on the fresh shadow application, so every check reports a need
        // and the message lists three lines in a fixed order.
        assertTrue(CheckNeedPermissionStateUtils.checkNeedPermissionState(activity));
        assertTrue(CheckNeedPermissionStateUtils.getNeedPermissionMsg(activity).contains("\n读取储存卡权限\n获取手机信息权限\n发送手机短信权限"));
        // Granting the storage set removes the storage line from the message while another line
        // still remains.
        shadowOf(activity.getApplication()).grantPermissions(Constants.STORAGE_PERMISSIONS);
        assertFalse(CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(activity));
        String msg = CheckNeedPermissionStateUtils.getNeedPermissionMsg(activity);
        assertFalse(msg.contains("储存卡"));
        assertTrue(msg.contains("读取手机短信权限"));
        // Once every entry in Constants.PERMISSIONS is granted, the check needs nothing more.
        shadowOf(activity.getApplication()).grantPermissions(Constants.PERMISSIONS);
        assertFalse(CheckNeedPermissionStateUtils.checkNeedCheckPermissionState(activity));
    }

    @Test
    public void showDefaultDialogButtonsAndTitleColourByChannel() {
        // By default the dialog has both buttons and the title background 0xFF3389EC.
        ShowDefaultDialog.getDefault().setTitle("T").setContent("C").show(activity.getFragmentManager(), "d");
        View v = shown("d");
        TextView title = view(v, "eltator_tv_dialog_title");
        assertEquals("T", title.getText().toString());
        assertEquals(0xFF3389EC, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(View.VISIBLE, view(v, "eltator_tv_dialog_right").getVisibility());
        click(v, "eltator_tv_dialog_lift");
        assertNull(shown("d"));

        // Putting channel 68 into the application's meta-data changes the title colour of the next
        // dialog shown.
        Bundle meta = new Bundle();
        meta.putInt("ELTATOR_CHANNELID", 68);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        List<String> clicked = new ArrayList<>();
        // One-button mode hides the right button, and the left listener receives the click.
        ShowDefaultDialog.getDefault().setShowOneBtn(true).setLiftClickListener(x -> clicked.add("ok")).show(activity.getFragmentManager(), "d");
        v = shown("d");
        assertNotEquals(0xFF3389EC, ((ColorDrawable) view(v, "eltator_tv_dialog_title").getBackground()).getColor());
        assertEquals(View.GONE, view(v, "eltator_tv_dialog_right").getVisibility());
        click(v, "eltator_tv_dialog_lift");
        assertEquals(List.of("ok"), clicked);
    }

    /** answers the request and hands the answer on, as a game's Activity does */
    String forward(PermissionManager pm, boolean grant, PermissionListener l) {
        String[] asked = answer(grant);
        pm.onRequestPermissionsResult(activity, 1, asked, new int[]{grant ? 0 : -1}, l);
        shadowOf(Looper.getMainLooper()).idle();
        return asked[0];
    }

    @Test
    public void permissionManagerAsksInTurnAgainOnRefusalThenSettings() {
        PermissionManager pm = PermissionManager.getDefault();
        // The listener adds 1 to results for each success it is told about.
        PermissionListener l = () -> results.add(1);
        pm.init(activity);
        assertTrue(pm.isNeedrequestPermissons(activity));
        // Granting the write permission leads to the read permission being asked next, so
        // permissions are asked one at a time.
        assertEquals(STORAGE, forward(pm, true, l));
        // Each refusal shows showRequestDialog; the content size is checked as 16 scaled pixels by
        // dividing the text size by scaledDensity.
        for (int i = 0; i < 4; i++) {
            assertEquals(READ, forward(pm, false, l));
            View d = shown("showRequestDialog");
            TextView content = view(d, "eltator_tv_dialog_content");
            assertTrue(content.getText().toString().startsWith("当前游戏缺少必要的读取储存卡权限"));
            assertEquals(16f, content.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
            // The right button dismisses the dialog, and the next round asks the read permission
            // again.
            click(d, "eltator_tv_dialog_right");
            assertNull(shown("showRequestDialog"));
        }
        // the fourth refusal opens the app's settings instead of asking
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings screen is opened under PERMISSIONREQUEST, the same code that
        // onActivityForResult receives below.
        assertEquals(PermissionManager.PERMISSIONREQUEST, settings.requestCode);
        // After everything is granted, returning from settings and an empty permission result
        // leave results at [1, 1].
        shadowOf(activity.getApplication()).grantPermissions(Constants.PERMISSIONS);
        pm.onActivityForResult(activity, PermissionManager.PERMISSIONREQUEST, 0, null);
        pm.onRequestPermissionsResult(activity, 1, new String[0], new int[0], l);
        assertEquals(List.of(1, 1), results);
        // Denying the SMS permissions does not change the granted result.
        shadowOf(activity.getApplication()).denyPermissions("android.permission.READ_SMS", "android.permission.SEND_SMS");
        assertTrue("the SMS permissions are not the manager's", pm.isPermissionResultByGranted(activity));

        // After phone is revoked, init asks for it again; refusing it and then pressing the left
        // button on the dialog finishes the activity.
        shadowOf(activity.getApplication()).denyPermissions(PHONE);
        pm.init(activity);
        assertTrue(pm.isNeedrequestPermissons(activity));
        assertEquals(PHONE, forward(pm, false, l));
        click(shown("showRequestDialog"), "eltator_tv_dialog_lift");
        assertTrue(activity.isFinishing());
        pm.onDestroy();
    }
}
