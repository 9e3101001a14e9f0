/*
 * Shows the game-introduction and download-confirm popups over a Robolectric Activity and checks
 * their views and buttons. setUp sets TwBaseInfo.gContext to the application before building the
 * Activity. Views are found by resource name through TwUtils.addRInfo.
 */
package com.eltator.gamesdk.popwindows;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    private Activity activity;
    /**
     * An 8x8 bitmap given to both popups; the tests check that this same instance ends up in the
     * ImageView.
     */
    private final Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        TwBaseInfo.gContext = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View show(PopupWindow pop) {
        // Shows the popup centred on the decor view and fails at once if it is not showing, before
        // any of its views are checked.
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    /**
     * Ids are looked up by name at run time, so renaming a layout id breaks these lookups only
     * when the tests run.
     */
    private static View byId(View root, String name) {
        return root.findViewById(TwUtils.addRInfo("id", name));
    }

    @Test
    public void gameIntroduceShowsGameAndClosesFromBack() {
        GameIntroducePop pop = new GameIntroducePop(activity, "Star", icon, "A game.", 300, 400);
        View root = show(pop);
        assertEquals("Star", ((TextView) byId(root, "eltator_tv_detail_gamename")).getText().toString());
        // The introduction text is shown with three tab characters in front.
        assertEquals("\t\t\tA game.", ((TextView) byId(root, "eltator_tv_detail_gameintroduce")).getText().toString());
        ImageView iv = (ImageView) byId(root, "eltator_img_detail_gameicon");
        assertSame(icon, ((BitmapDrawable) iv.getDrawable()).getBitmap());
        byId(root, "eltator_img_detail_back").performClick();
        assertFalse(pop.isShowing());
    }

    @Test
    public void downloadSureConfirmsOrCancels() {
        int[] sure = {0};
        // sure is a one-element array so the lambda can count confirmations.
        TwGameDownLoadSurePop withIcon = new TwGameDownLoadSurePop(() -> sure[0]++, activity, 300, 200, icon, "Star");
        View root = show(withIcon);
        assertEquals(View.VISIBLE, byId(root, "eltator_img_icon_suregame").getVisibility());
        assertEquals("Star", ((TextView) byId(root, "eltator_tv_gamename_suregame")).getText().toString());
        // Cancel closes the popup without calling the confirm callback.
        byId(root, "eltator_download_cencal").performClick();
        assertFalse(withIcon.isShowing());
        assertEquals(0, sure[0]);

        // With a null icon, the icon view is GONE instead of left empty.
        TwGameDownLoadSurePop noIcon = new TwGameDownLoadSurePop(() -> sure[0]++, activity, 300, 200, null, "Moon");
        root = show(noIcon);
        assertEquals(View.GONE, byId(root, "eltator_img_icon_suregame").getVisibility());
        // Confirm runs the callback once, shows a toast made of the game name plus a fixed suffix,
        // and closes the popup.
        byId(root, "eltator_download_sure").performClick();
        assertEquals(1, sure[0]);
        assertEquals("Moon已经开始下载", ShadowToast.getTextOfLatestToast());
        assertFalse(noIcon.isShowing());
    }
}
