/*
 * Robolectric tests for the panel helper, the inner views it shows and the static view-switching
 * center, TwChangeCenterView. Each test gets a fresh activity whose content view is the helper's
 * frame, so byId reaches the frame's title and service views. tearDown calls
 * TwChangeCenterView.init(null) so no manager, map or activity carries over to the next test.
 * Inner records its lifecycle hooks in call order and Cb counts destroy calls, which lets the
 * tests check both the hook order and when callbacks are released.
 */
package com.eltator.gamesdk.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwPanelWidgetsTest {

	/** an inner view as a caller writes one */
	static class Inner extends TwFrameInnerView {
		/**
		 * Entries are appended in the order the frame calls the hooks, so tests can assert the
		 * order itself, e.g. "[var, child:true, resume:true]" on first show.
		 */
		final List<String> log = new ArrayList<>();
		View base;

		/**
		 * A null title turns the title off through isTitleVisible, which the first test sees as
		 * the title panel going GONE; the left button text is always "back".
		 */
		Inner(Activity a, String title, boolean scroll) {
			super(a);
			isScrollView = scroll;
			isTitleVisible = title != null;
			isTitleLeftVisible = true;
			mTitleText = title;
			mTitleLeftBtnText = "back";
		}

		/**
		 * The created view is kept in base so tests can check by identity where the frame placed
		 * it, and whether initChildView received it.
		 */
		protected View getBaseView(LayoutInflater inflater) {
			return base = new TextView(getContext());
		}
		/**
		 * Logs "child:true" only when the frame passes back the exact view that getBaseView
		 * returned.
		 */
		protected void initChildView(View view) { log.add("child:" + (view == base)); }
		protected void initVariable() { log.add("var"); }
		protected void resume(boolean bRequest, int mode) { log.add("resume:" + bRequest); }
	}

	/**
	 * Counts destroy calls so tests can tell whether replacing, removing or the A code released a
	 * listener, and that it happened exactly once.
	 */
	static class Cb implements TwCallbackListener<String> {
		int destroyed;
		public void destroy() { destroyed++; }
	}

	private Activity activity;
	private TwPlatformPanelHelper helper;

	@Before
	public void setUp() {
		TwBaseInfo.gContext = RuntimeEnvironment.getApplication();
		// The activity is fully set up (created, started, resumed) before the helper is
		// initialised on it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper = new TwPlatformPanelHelper();
		helper.init(activity);
		// Setting the frame as content makes activity.findViewById, and so byId, reach the frame's
		// views.
		activity.setContentView(helper.getFrameView());
	}

	@After
	public void tearDown() {
		TwChangeCenterView.init(null);
	}

	/**
	 * The progress indicator is added to the window manager, not the activity's hierarchy, so the
	 * search runs over the shadow window manager's views; it returns null once none is a
	 * ProgressBar, which the destroy check relies on.
	 */
	private ProgressBar progressInWindow() {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (v instanceof ProgressBar) return (ProgressBar) v;
		}
		return null;
	}

	/**
	 * Ids are looked up by resource name through TwUtils.addRInfo, so these tests break if the
	 * layout ids are renamed.
	 */
	private View byId(String name) {
		return activity.findViewById(TwUtils.addRInfo("id", name));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void panelShowsFrameInnerViewAndTitleThenDestroyRemovesIndicator() {
		// Right after init the indicator already sits in the window but is hidden.
		assertEquals(View.INVISIBLE, progressInWindow().getVisibility());
		// The service number text is a Spanned whose first URLSpan carries a tel: link.
		Spanned tel = (Spanned) ((TextView) byId("eltator_frame_service_tel")).getText();
		assertEquals("tel:4000000000", tel.getSpans(0, tel.length(), URLSpan.class)[0].getURL());

		Inner first = new Inner(activity, "Title", true);
		helper.replaceFrameInnerContentView(first, false, 0);
		assertSame(first, helper.getCurrentInnerContent());
		assertEquals(View.VISIBLE, byId("eltator_titlepanel").getVisibility());
		assertEquals("Title", ((TextView) byId("eltator_title_txt_id")).getText().toString());
		assertEquals("back", ((TextView) byId("eltator_title_left_btn_id")).getText().toString());
		// Under the xhdpi qualifier the density is 2, so 16 dp must come out as 32 px; a size left
		// unscaled would fail within the 0.01 tolerance.
		assertEquals(TwUtils.dip2px(activity, 16.0f), ((TextView) byId("eltator_title_left_btn_id")).getTextSize(), 0.01f);
		assertEquals(TwUtils.dip2px(activity, 16.0f), ((TextView) byId("eltator_title_right_btn_id")).getTextSize(), 0.01f);
		assertEquals(View.INVISIBLE, byId("eltator_title_right_btn_id").getVisibility());
		// initVariable runs before initChildView, and the first resume reports true.
		assertEquals("[var, child:true, resume:true]", first.log.toString());

		// With a null title the panel is GONE rather than INVISIBLE, so it takes up no space.
		Inner second = new Inner(activity, null, true);
		helper.replaceFrameInnerContentView(second, false, 0);
		assertSame(second, helper.getCurrentInnerContent());
		assertEquals(View.GONE, byId("eltator_titlepanel").getVisibility());

		// destory, spelled as the helper spells it, removes the indicator from the window
		// entirely.
		helper.destory();
		assertNull(progressInWindow());
	}

	@Test
	public void innerViewLayoutCallbacksAndResume() {
		// With scroll set, the base view is wrapped in a ScrollView at child 0; without it, the
		// base view itself is child 0.
		Inner scrolled = new Inner(activity, "t", true);
		scrolled.initView();
		assertSame(scrolled.base, ((ScrollView) scrolled.getChildAt(0)).getChildAt(0));
		Inner plain = new Inner(activity, "t", false);
		plain.initView();
		assertSame(plain.base, plain.getChildAt(0));

		// a is added with false and returned; c then takes tag 1 and a is destroyed once; d takes
		// tag 2 from b, destroying b; removing tag 2 returns d and destroys it.
		Cb a = new Cb(), b = new Cb(), c = new Cb(), d = new Cb();
		assertSame(a, plain.AddCallBackListener(1, a, false));
		plain.AddCallBackListener(2, b, true);
		plain.AddCallBackListener(1, c, true);
		assertEquals(1, a.destroyed);
		assertSame(c, plain.getCallBackListenerByTag(1));
		plain.AddCallBackListener(2, d, false);
		assertSame(d, plain.getCallBackListenerByTag(2));
		assertSame(d, plain.removeCallBackListenerByTag(2));
		assertEquals("1 1", b.destroyed + " " + d.destroyed);
		assertNull(plain.getCallBackListenerByTag(2));

		List<Integer> told = new ArrayList<>();
		// The listener receives the code passed to executeListener, which the log later shows as
		// [2, 1] for CODE_B then CODE_A.
		plain.setOnInvisibleListener(told::add);
		// CODE_B only notifies and leaves callbacks registered; CODE_A also destroys and removes
		// them.
		plain.executeListener(TwFrameInnerView.CODE_B);
		assertSame(c, plain.getCallBackListenerByTag(1));
		plain.executeListener(TwFrameInnerView.CODE_A);
		assertEquals(1, c.destroyed);
		assertNull(plain.getCallBackListenerByTag(1));
		assertEquals("[2, 1]", told.toString());

		// Both calls pass false, yet the log reads true then false: the flag handed to resume
		// marks the first resume after initView, not the argument. Entries 0 and 1 are "var" and
		// "child:true" from initView.
		plain.resumeView(false, 0);
		plain.resumeView(false, 0);
		assertEquals("[resume:true, resume:false]", plain.log.subList(2, 4).toString());
	}

	@Test
	public void backShowsPreviousViewOfItsStackAndFinishesAtTheLast() {
		TwManageInnerView manage = new TwManageInnerView(activity, helper);
		// init makes this manager the target of TwChangeCenterView's static calls.
		TwChangeCenterView.init(manage);
		// Selecting element 1 makes stack 1 current, which getStackIndex reports as 1.
		manage.addElement(1, 7);
		manage.setIndex(1);
		Inner v1 = new Inner(activity, "one", true);
		// The main stack keeps a root view, while stack 1 holds v1 under "two".
		manage.mInnerViewStack.push(new TwStackInnerViewData(0, new Inner(activity, "main", true)));
		manage.getInnerViewStack(1).push(new TwStackInnerViewData(1, v1));
		manage.getInnerViewStack(1).push(new TwStackInnerViewData(2, new Inner(activity, "two", true)));
		assertEquals(1, TwChangeCenterView.getStackIndex());

		// back pops "two" and shows v1; the 20 ms idle lets the posted switch run.
		TwChangeCenterView.back(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertSame(v1, helper.getCurrentInnerContent());

		// Back on the last view of stack 1 finishes the activity and leaves the main stack's root
		// in place.
		v1.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());
		assertEquals(1, manage.mInnerViewStack.size());
	}

	@Test
	public void exitTellsTopViewAndFinishes() {
		TwManageInnerView manage = new TwManageInnerView(activity, helper);
		TwChangeCenterView.init(manage);
		Inner top = new Inner(activity, "top", true);
		Cb cb = new Cb();
		// A callback and an invisibility listener on the top view make it visible whether exit
		// reaches that view.
		top.AddCallBackListener(3, cb, true);
		List<Integer> told = new ArrayList<>();
		top.setOnInvisibleListener(told::add);
		manage.mInnerViewStack.push(new TwStackInnerViewData(0, top));
		// isPortrait reads the current configuration, so changing the qualifiers to land flips it
		// without recreating anything.
		assertTrue(TwChangeCenterView.isPortrait());
		RuntimeEnvironment.setQualifiers("land");
		assertFalse(TwChangeCenterView.isPortrait());

		// Exit destroys the top view's callbacks, reports code 1 (the CODE_A value seen above) and
		// finishes the activity.
		TwChangeCenterView.exitPlatform();
		assertEquals(1, cb.destroyed);
		assertEquals("[1]", told.toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void transferInfosAreFoundAndRemovedCleared() {
		TwChangeCenterView.init(new TwManageInnerView(activity, helper));
		// Before any map is set, a lookup returns null rather than failing.
		assertNull(TwChangeCenterView.getTransferInfo(3));
		TwTransferInfo info = new TwTransferInfo();
		info.put("k", "v");
		TwChangeCenterView.mHashMap = new HashMap<>();
		TwChangeCenterView.mHashMap.put(3, info);
		assertSame(info, TwChangeCenterView.getTransferInfo(3));
		// Removing an absent key gives null; removing a present one returns the info already
		// emptied, so anyone holding it sees it cleared.
		assertNull(TwChangeCenterView.removeTransferInfo(4));
		assertSame(info, TwChangeCenterView.removeTransferInfo(3));
		assertTrue(info.isEmpty());
		assertNull(TwChangeCenterView.getTransferInfo(3));

		// init(null) drops the map and the activity and resets the stack index to -1.
		TwChangeCenterView.init(null);
		assertNull(TwChangeCenterView.mHashMap);
		assertNull(TwChangeCenterView.getActivity());
		assertEquals(-1, TwChangeCenterView.getStackIndex());
	}
}
