/*
 * Base for the SDK's dialog fragments: onAttach stores the activity in mContext, then onCreateView
 * inflates the layout named by getLayoutId and passes the view to initView, which can therefore
 * rely on mContext. Subclasses whose data is not kept in arguments leave checkIfNeedInitState
 * true, so a dialog the system recreates from saved state closes itself.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * SDK 弹窗基类：按 getLayoutId() 的布局名加载布局，交给 initView 初始化
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Activity mContext;

    /**
     * @return 布局名（res/layout 下的文件名）
     */
    public abstract String getLayoutId();

    public abstract void initView(View view);

    /**
     * 弹窗的数据是否由调用方设置（不在 arguments 中）。
     * 为 true 时，系统重建的弹窗已丢失这些数据，直接关闭
     */
    public boolean checkIfNeedInitState() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is non-null only when the system rebuilds the fragment, at which
        // point fields set by the caller are back at their defaults.
        if (savedInstanceState != null && checkIfNeedInitState()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title feature has to be removed before the dialog's content is set; getDialog is
            // null when the fragment is used as a plain fragment rather than a dialog.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", getLayoutId()), container, false);
        initView(view);
        return view;
    }
}
