/*
 * Abstract base for pages shown inside the panel frame. initView builds a page's content lazily
 * and only once: getBaseView, initVariable, an optional ScrollView wrapper, then initChildView.
 * resumeView turns the first resume into a request. Each page keeps a Vector of tagged callbacks
 * that can be appended, replaced per tag, looked up newest-first, removed by tag or destroyed all
 * at once, and executeListener(CODE_A) destroys them all before notifying the OnInvisibleListener.
 * TwPlatformPanelHelper reads the title fields to configure the title bar, and the back key routes
 * to TwChangeCenterView.back.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.eltator.gamesdk.log.Log;

import java.util.Vector;

public abstract class TwFrameInnerView extends LinearLayout {
	
	private static String TAG = "TwFrameInnerView";
	
	public static final int DEFAULT_MODE_Z = 0;
	/**
	 * DEFAULT_MODE_Y and CODE_F both equal 0, and CODE_G has the same value 1 as CODE_A, so
	 * executeListener(CODE_G) also destroys every callback.
	 */
	public static final int DEFAULT_MODE_Y = DEFAULT_MODE_Z;
	protected int mCurrentState = DEFAULT_MODE_Z;	
	public final static int CODE_A = 1;
	public final static int CODE_B = 2;
	public final static int CODE_C = 3;
	public final static int CODE_D = 4;
	public final static int CODE_E = 5;
	public final static int CODE_F = DEFAULT_MODE_Z;
	public final static int CODE_G = 1;
	/**
	 * Set by TwPlatformPanelHelper.replaceFrameInnerContentView before initView runs, so
	 * subclasses can use it during initialisation.
	 */
	protected TwPlatformPanelHelper mHelper;
	/**
	 * The title flags and texts are read by TwPlatformPanelHelper.changeTitleBar; the one
	 * mOnclickListener is attached to both title buttons when they are visible.
	 */
	protected boolean isTitleVisible = false;
	protected boolean isTitleLeftVisible = false;
	protected boolean isTitleRightVisible = false;
	protected String mTitleText;
	protected String mTitleLeftBtnText;
	protected String mTitleRightBtnText;
	protected View.OnClickListener mOnclickListener;
	/**
	 * True by default, which wraps the inflated content in a ScrollView; subclasses set it false
	 * before initView to add the content directly.
	 */
	protected boolean isScrollView = true;
	/** 方向标识 */
	private boolean mIsPortrait;
	/** 回调监听集合 */
	private Vector<TwCallback> mCallbackVector;
	/**
	 * 是否消失监听
	 */
	private OnInvisibleListener mOnInvisibleListener;
	
	// ///////////////////////////////////////
	// Flag
	// lifecycle
	private boolean mInitialized = false;
	/**
	 * Lets resumeView tell the first resume from later ones.
	 */
	private boolean mHasResumed = false;
	
	public TwFrameInnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwFrameInnerView(Context context) {
		super(context);
	}

	/**
	 * 把callback加入callback集合中.
	 * 
	 * @param nTag
	 *            用以指定该callback的标识
	 * @param callback
	 *            回调接口
	 * @param clear
	 *            是否清除之前的与tag相同的回调
	 */
	public final TwCallbackListener<?> AddCallBackListener(int nTag, TwCallbackListener<?> callback, boolean clear) {
		// With clear false, the callback is simply appended, so several callbacks may share one
		// tag.
		if (!clear) {
			return AddCallBackListenerNoSingle(nTag, callback);
		}
		// A null callback returns null before any old entry with this tag is destroyed.
		if (callback == null) {
			return null;
		}

		if (mCallbackVector == null) {
			mCallbackVector = new Vector<TwCallback>();
		}

		int size = mCallbackVector.size();
		TwCallback callBackIns;
		// The scan runs backwards so removing index i does not shift entries not yet visited; each
		// matching listener is destroyed before its entry is dropped.
		for (int i = size - 1; i >= 0; i--) {
			callBackIns = mCallbackVector.elementAt(i);
			if (callBackIns.mTag == nTag) {
				callBackIns.mCallbackListener.destroy();
				mCallbackVector.remove(i);
			}
		}
		// Appended at the end, so getCallBackListenerByTag, which scans from the end, finds it
		// first.
		mCallbackVector.add(new TwCallback(nTag, callback));
		return callback;
	}

	/**
	 * 把callback加入callback集合中.
	 * 
	 * @param nTag
	 *            用以指定该callback的标识
	 * @param callback
	 *            回调接口
	 */
	public final TwCallbackListener<?> AddCallBackListenerNoSingle(int nTag, TwCallbackListener<?> callback) {
		if (callback == null) {
			return null;
		}

		if (mCallbackVector == null) {
			mCallbackVector = new Vector<TwCallback>();
		}

		mCallbackVector.add(new TwCallback(nTag, callback));
		return callback;
	}

	/**
	 * 清空callback
	 */
	public final void executeCallback() {
		if (mCallbackVector == null) {
			return;
		}

		// Listeners are destroyed newest first, and the vector is cleared afterwards; the vector
		// object itself is kept for reuse.
		for (int i = mCallbackVector.size() - 1; i >= 0; i--) {
			mCallbackVector.get(i).mCallbackListener.destroy();
		}
		mCallbackVector.clear();
	}
	
	/**
	 * 执行消失监听
	 */
	public void executeListener(int code) {

		// Only CODE_A destroys the callbacks; the invisible listener, if set, receives every code
		// unchanged.
		if (code == CODE_A) {
			executeCallback();
		}
		if (mOnInvisibleListener != null) {
			mOnInvisibleListener.onInvisible(code);
		}
	}
	
	/**
	 * 消失监听[关闭View等]
	 */
	public interface OnInvisibleListener {
		void onInvisible(int code);
	}

	/**
	 * 获取View
	 */
	protected abstract View getBaseView(LayoutInflater inflater);

	/**
	 * 在Callback集合中，通过tag查询回调.如果一个tag下有多个callback，则取到的callback为最后加入的那一个.
	 */
	public final TwCallbackListener<?> getCallBackListenerByTag(int nTag) {
		TwCallbackListener<?> callbackRet = null;
		if (mCallbackVector == null) {
			return null;
		}

		// Scanning from the end returns the newest match; for example, after adding X then Y under
		// tag 5, tag 5 yields Y.
		for (int i = mCallbackVector.size() - 1; i >= 0; i--) {
			if (mCallbackVector.elementAt(i).mTag == nTag) {
				callbackRet = mCallbackVector.get(i).mCallbackListener;
				break;
			}
		}

		return callbackRet;
	}

	/**
	 * 得到标题.
	 */
	protected String getFormatTitle(int formatId) {
		// The resource string for formatId fills the single placeholder after the fixed prefix.
		return String.format("支付中心 - %1$s", getContext().getString(formatId));
	}

	/**
	 * 获取实例.
	 */
	public TwFrameInnerView getInstance(int width) {
		// The width argument is ignored; the page itself is returned.
		return this;
	}

	public View getInstanceView() {
		return this;
	}

	public boolean getIsPortrait() {
		return mIsPortrait;
	}

	public TwPlatformPanelHelper getmHelper() {
		return mHelper;
	}

	/**
	 * 初始化子控件
	 */
	protected abstract void initChildView(View view);

	/**
	 * 初始化变量
	 */
	protected abstract void initVariable();

	/**
	 * 初始化View
	 */
	public void initView() {
		// The flag is set before getBaseView, so if getBaseView returns null the page stays empty
		// and later calls do not retry.
		if (mInitialized) {
			return;
		}
		mInitialized = true;
		
		Context context = super.getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = getBaseView(inflater);
		if (view == null) {
			return;
		}
		
		initVariable();

		// The same params, MATCH_PARENT in both directions with weight 1, are used for the content
		// and for its ScrollView wrapper.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		view.setLayoutParams(params);

		if (!isScrollView) {
			addView(view);
		} else {
			ScrollView scrollView = new ScrollView(context);
			// fillViewport stretches short content to the full height of the scroll area, and a
			// fading edge length of 0 removes the edge shading.
			scrollView.setFillViewport(true);
			scrollView.setFadingEdgeLength(0);
			scrollView.setLayoutParams(params);
			addView(scrollView);
			scrollView.addView(view);
		}
		// initChildView runs after the content is attached, so it sees the view inside its final
		// parent.
		initChildView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key is reported as handled, not only back, so key events do not reach parent
		// views.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TwChangeCenterView.back(getContext());
		}
		Log.i("WdFrameInnerContent", "onKeyDown-----");
		return true;
	}

	/**
	 * pause内容
	 */
	protected void pause() {
		Log.i("WdFrameInnerContent", "pause");
	}

	/**
	 * 在Callback集合中，删除某tag下的callback,删除完毕，返回第一个被删除的callback.
	 */
	public final TwCallbackListener<?> removeCallBackListenerByTag(int nTag) {
		TwCallbackListener<?> callbackRet = null;
		if (mCallbackVector == null) {
			return null;
		}
		// All entries with the tag are destroyed and removed, and the backward scan makes the
		// returned one the newest; for example, with X then Y under tag 5, both go and Y is
		// returned.
		for (int i = mCallbackVector.size() - 1; i >= 0; i--) {
			if (mCallbackVector.elementAt(i).mTag == nTag) {
				if (callbackRet == null) {
					callbackRet = mCallbackVector.get(i).mCallbackListener;
				}
				mCallbackVector.get(i).mCallbackListener.destroy();
				mCallbackVector.remove(i);

			}
		}

		return callbackRet;
	}

	/**
	 * resume内容
	 * 
	 * @param bRequest
	 *            请求标识
	 */
	protected abstract void resume(boolean bRequest, int mode);

	/**
	 * 运行View控件[如刷新什么等]
	 */
	public void resumeView(boolean bRequest, int mode) {
		// 如果第一次resume，则令其进行初始化等请求
		if (bRequest == false && mHasResumed == false) {
			// The first resume is always a request: resumeView(false, 0) on a fresh page calls
			// resume(true, 0), and a second resumeView(false, 0) calls resume(false, 0).
			bRequest = true;
		}
		mHasResumed = true;
		resume(bRequest, mode);
	}

	public void setIsPortrait(boolean isPortrait) {
		mIsPortrait = isPortrait;
	}

	public void setmHelper(TwPlatformPanelHelper mHelper) {
		this.mHelper = mHelper;
	}

	public void setOnInvisibleListener(OnInvisibleListener onInvisibleListener) {
		mOnInvisibleListener = onInvisibleListener;
	}

	public interface OnUpdateContentOuterFrameListener {
		void onUpdateFinish();

		void onUpdateProgress(boolean updateProcess);

		void onUpdateStart();
	}

}
