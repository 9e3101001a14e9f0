/*
 * Owns the frame that hosts one page at a time: a title bar, a content RelativeLayout and a
 * service phone text, plus an indeterminate progress spinner added straight to the window manager.
 * init inflates the frame once, resolving layout, ids and drawables by name through TwUtils, and
 * adds the spinner hidden; destory removes the spinner again. replaceFrameInnerContentView swaps
 * the page in the content area, initialises and resumes it, then rebuilds the title bar from that
 * page's title fields. The content area counts as holding a page only when it has exactly one
 * child.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

public class TwPlatformPanelHelper implements View.OnClickListener {
	
	private static final String TAG = "TwPlatformPanelHelper";
	
	private Context mContext;
	private View mFrameView;
	private TwTitleBar mTitleBar;
	private RelativeLayout mRelativeLayout;
	private TextView mServiceTelTv;
	private volatile ProgressBar mProgressBar;
	private volatile WindowManager mWindowManager;
	
	/**
	 * 刷新标题栏
	 * 
	 * @param innerView
	 */
	private void changeTitleBar(TwFrameInnerView innerView) {
		// A hidden title uses GONE and takes no space, while hidden buttons become INVISIBLE
		// through TwTitleBar.setButton and keep their space.
		if (!innerView.isTitleVisible) {
			mTitleBar.setVisibility(View.GONE);
		} else {
			mTitleBar.setVisibility(View.VISIBLE);
			if (!innerView.isTitleLeftVisible) {
				mTitleBar.setLeftButton(false, null, null);
			} else {
				mTitleBar.setLeftButton(true, innerView.mTitleLeftBtnText, innerView.mOnclickListener);
			}
			mTitleBar.setText(innerView.mTitleText);

			if (!innerView.isTitleRightVisible) {
				mTitleBar.setRightButton(false, null, null);
			} else {
				mTitleBar.setRightButton(true, innerView.mTitleRightBtnText, innerView.mOnclickListener);
			}
		}
	}

	/**
	 * 切换bottom和title
	 */
	protected void changeTitleAndBottom() {
		// An empty content area hides the title bar; otherwise it follows the current page's
		// flags.
		if (mRelativeLayout.getChildCount() <= 0) {
			mTitleBar.setVisibility(View.GONE);
		} else {
			TwFrameInnerView innerView = getCurrentInnerContent();
			if (innerView != null) {
				changeTitleBar(innerView);
			}
		}
		return;
	}


	public void destory() {
		// Must follow init, which created and added the spinner; afterwards the spinner field is
		// null.
		mWindowManager.removeView(mProgressBar);
		mProgressBar = null;
	}

	/**
	 * 设置可拨打电话的客服文字
	 */
	protected void getContactInfoText(TextView view, String sources) {
		// Null or empty text, or text without the number, leaves the view unchanged.
		if (sources == null || sources.length() < 1) {
			return;
		}
		String phoneNum = "4000000000";
		// Only the first occurrence of the number gets the spans.
		int index = sources.indexOf(phoneNum);
		if (index == -1) {
			return;
		}
		SpannableString spannableString = new SpannableString(sources);
		String phone = "tel:" + phoneNum;
		// A tel: URLSpan combined with LinkMovementMethod makes the number tappable, and the
		// colour span marks the same range.
		URLSpan urlSpan = new URLSpan(phone);
		spannableString.setSpan(urlSpan, index, index + phoneNum.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				Color.rgb(246, 168, 136));
		spannableString.setSpan(foregroundColorSpan, index, index
				+ phoneNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannableString);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 取得当前控制器
	 */
	public TwFrameInnerView getCurrentInnerContent() {

		// The child is cast to TwFrameInnerView, so only such pages may be put into the content
		// area.
		if (1 == mRelativeLayout.getChildCount()) {
			return (TwFrameInnerView) mRelativeLayout.getChildAt(0);
		}
		return null;
	}

	public View getFrameView() {
		return mFrameView;
	}
	
	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
		// The frame and spinner are built only on the first call; later calls only reapply the
		// contact text, although mContext is replaced each time.
		if (mFrameView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			Log.i("test", "1");
			mFrameView = layoutInflater.inflate(
					TwUtils.addRInfo("layout", "eltator_frame"), null);
			Log.i("test", "2");
			mTitleBar = (TwTitleBar) mFrameView
					.findViewById(TwUtils.addRInfo("id", "eltator_titlepanel"));
			Log.i("test", "3");
			mRelativeLayout = (RelativeLayout) mFrameView
					.findViewById(TwUtils.addRInfo("id", "eltator_content"));
			// The overlay window is sized to its content and is neither focusable nor touchable,
			// so input passes through to the views below.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
            //环形进度条
			mWindowManager = (WindowManager) mContext
					.getSystemService("window");
			mProgressBar = new ProgressBar(mContext, null,
					android.R.attr.progressBarStyleLarge);
			mProgressBar.setIndeterminate(true);
			mProgressBar.setVisibility(View.INVISIBLE);
			mProgressBar
					.setIndeterminateDrawable(mProgressBar
							.getContext()
							.getResources()
							.getDrawable(
									TwUtils
											.addRInfo("drawable", "eltator_progress_large")));
			// The spinner is added to the window while INVISIBLE; nothing here makes it visible.
			mWindowManager.addView(mProgressBar, params);
			
			mServiceTelTv = (TextView) mFrameView
					.findViewById(TwUtils.addRInfo("id", "eltator_frame_service_tel"));
		}
		
		getContactInfoText(mServiceTelTv, "客服热线 : 4000000000");
		
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 替换View
	 * 
	 * @param refresh
	 */
	public void replaceFrameInnerContentView(
			TwFrameInnerView content, boolean refresh, int nType) {
		// Existing children are removed only when exactly one is present.
		if (getCurrentInnerContent() != null) {
			mRelativeLayout.removeAllViews();
		}
		if (content != null) {
			// The helper is set before initView so the page can use it while building, resume runs
			// after the page is attached, and the title is updated last because it reads the
			// current page from the layout.
			content.setmHelper(this);
			content.initView();
			mRelativeLayout.addView(content.getInstanceView(),
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
			content.resumeView(refresh, nType);
			changeTitleAndBottom();
		}
	}
}
