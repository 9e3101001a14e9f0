/*
 * Keeps the navigation stacks of panel pages for one activity. Pages are TwStackInnerViewData
 * entries on a stack. addElement gives an index its own stack via a view type id, and
 * getInnerViewStack resolves mIndex through mIntMap and mInnerViewStackMap, falling back to the
 * default mInnerViewStack. showBackView pops the resolved stack and redisplays the new top through
 * TwPlatformPanelHelper, or finishes the activity when the last page is popped. exit notifies and
 * pauses the top page, drops all stacks and finishes the activity.
 */
package com.eltator.gamesdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;

import java.util.HashMap;
import java.util.Stack;

/**
 * 界面管理
 *
 */
@SuppressLint("UseSparseArrays")
public class TwManageInnerView {

	private static final String TAG = "TwManageInnerView";
	protected Activity mActivity;
	/**
	 * -1 until setIndex is called; with no mapping for the index, the default stack is used.
	 */
	protected int mIndex = -1;
	protected TwPlatformPanelHelper mHelper;
	/** int标识映射，用以互相映射 */
	protected HashMap<Integer, Integer> mIntMap;
	/** 多用栈集合,用以映射栈 */
	protected HashMap<Integer, Stack<TwStackInnerViewData>> mInnerViewStackMap;
	/** 用以放Inner容器的栈 */
	protected Stack<TwStackInnerViewData> mInnerViewStack;

	public TwManageInnerView(Activity activity, TwPlatformPanelHelper helper) {
		mActivity = activity;
		mHelper = helper;
		mIntMap = new HashMap<Integer, Integer>();
		mInnerViewStackMap = new HashMap<Integer, Stack<TwStackInnerViewData>>();
		mInnerViewStack = new Stack<TwStackInnerViewData>();
	}

	/**
	 * 添加元素
	 * 
	 * @param nIndex
	 *            另开栈的标志
	 * @param viewTypeId
	 *            view的类型.
	 */
	public void addElement(int nIndex, int viewTypeId) {
		// Each call creates a fresh empty stack for the view type, so registering the same type
		// again, even under another index, discards the pages already stacked for it.
		mIntMap.put(nIndex, viewTypeId);
		mInnerViewStackMap.put(viewTypeId, new Stack<TwStackInnerViewData>());
	}

	/** 退出平台 */
	public void exit() {
		Stack<TwStackInnerViewData> handleStack = getInnerViewStack(mIndex);
		if (handleStack != null && !handleStack.isEmpty()) {
			TwStackInnerViewData handleStackInnerViewData = handleStack.peek();
			// CODE_A makes the page destroy all its callbacks before it is paused.
			handleStackInnerViewData.getFrameInnerView().executeListener(TwFrameInnerView.CODE_A);
			handleStackInnerViewData.getFrameInnerView().pause();
		}

		if (mIntMap != null) {
			mIntMap.clear();
		}
		// After exit, the maps and the default stack are null, so getInnerViewStack returns null
		// and later back or current-view calls find no stack.
		mIntMap = null;
		if (mInnerViewStackMap != null) {
			mInnerViewStackMap.clear();
		}
		mInnerViewStackMap = null;
		if (mInnerViewStack != null) {
			mInnerViewStack.clear();
		}
		mInnerViewStack = null;

		mActivity.finish();
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * 得到当前内容编辑类
	 */
	public TwFrameInnerView getCurrentContentView() {

		Stack<TwStackInnerViewData> currentStack = getInnerViewStack(mIndex);

		if (currentStack != null && !currentStack.isEmpty()) {
			TwStackInnerViewData data = currentStack.peek();
			return data.getFrameInnerView();
		}
		return null;
	}

	public TwPlatformPanelHelper getHelper() {
		return mHelper;
	}

	public int getIndex() {
		return mIndex;
	}

	/**
	 * 得到当前栈
	 */
	protected Stack<TwStackInnerViewData> getInnerViewStack(int nIndex) {
		Stack<TwStackInnerViewData> handleStack = null;
		// Falls back to the default stack when the maps are gone or the index has no view type; a
		// registered type whose stack is missing also falls back.
		if (mInnerViewStackMap == null || mIntMap.get(nIndex) == null) {
			return mInnerViewStack;
		}
		int nViewTypeId = mIntMap.get(nIndex);
		handleStack = mInnerViewStackMap.get(nViewTypeId);
		if (handleStack == null) {
			handleStack = mInnerViewStack;
		}
		return handleStack;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	/** 显示上一页的View */
	public void showBackView() {
		Stack<TwStackInnerViewData> backStack = getInnerViewStack(mIndex);

		// Example: with pages A, B, C on the stack, C is popped and B is shown again with
		// orientation -1 and no refresh. With one page left, it is popped and the activity
		// finishes; an empty stack is left untouched.
		if (backStack != null && backStack.size() > 1) {
			backStack.pop();
			TwStackInnerViewData data = backStack.peek();

			if (data != null) {
				showView(data, -1, false, 0);
			}
		} else if (backStack != null && backStack.size() == 1) {
			backStack.pop();
			mActivity.finish();
		}
	}

	/**
	 * 显示当前栈内部的View.
	 */
	protected void showView(final TwStackInnerViewData data, final int orientation, final boolean refresh,
			final int code) {

		// Nothing is shown unless TwChangeCenterView has a manager whose activity is non-null.
		if (TwChangeCenterView.getActivity() == null) {
			return;
		}

		if (mHelper == null || mHelper.getFrameView() == null) {
			return;
		}
		if (data != null && data.getFrameInnerView() != null) {
			// The swap is posted 10 ms later on the frame view's message queue, and the activity
			// is checked again inside because the manager may have been cleared in between.
			mHelper.getFrameView().postDelayed(new Runnable() {
				public void run() {
					if (TwChangeCenterView.getActivity() == null) {
						return;
					}
					mHelper.replaceFrameInnerContentView(data.getFrameInnerView(), refresh, orientation);
				}
			}, 10);
		}
	}
}
