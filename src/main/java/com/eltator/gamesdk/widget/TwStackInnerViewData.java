/*
 * Pairs a page with its view id and a view type id that starts at 1 and may be changed later;
 * TwManageInnerView keeps these entries on its stacks.
 */
package com.eltator.gamesdk.widget;

/**
 * InnerView model.
 *
 */
public class TwStackInnerViewData {
	
	protected TwFrameInnerView mInnerView;
	protected int mViewId;
	protected int mViewTypdeId;
	
	public TwStackInnerViewData(int viewId, TwFrameInnerView view) {
		mViewId = viewId;
		mInnerView = view;
		mViewTypdeId = 1;
	}

	public TwFrameInnerView getFrameInnerView() {
		return mInnerView;
	}

	/** 获取framwinnerView的id */
	public int getViewId() {
		return mViewId;
	}

	/** 获取view的类型 */
	public int getViewTypeId() {
		return mViewTypdeId;
	}

	/** 设置类型id */
	public void setViewTypeId(int viewTypeId) {
		mViewTypdeId = viewTypeId;
	}

}
