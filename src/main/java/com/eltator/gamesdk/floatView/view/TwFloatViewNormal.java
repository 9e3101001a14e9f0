/*
 * Floating-ball variant whose click opens the user-center dialog unless the ball is in its small
 * state, and which hides and shows the ball with the host's pause and resume. initOnClick builds
 * the listener and setOnClick attaches it, so they must run in that order; the ball, context and
 * small-state flag come from TwFloatViewAdapter.
 */
package com.eltator.gamesdk.floatView.view;

import android.view.View;

import com.eltator.gamesdk.dialog.TwUserCenterDialog;
import com.eltator.gamesdk.floatView.adapter.TwFloatViewAdapter;
import com.eltator.logreport.LogReportUtils;

public class TwFloatViewNormal extends TwFloatViewAdapter {

    private TwFloatViewNormal mInstance;
    private View.OnClickListener mFloatViewOnClick;

    public TwFloatViewNormal() {

    }

    public TwFloatViewNormal getInstance(){
        if (mInstance == null) {
            mInstance = new TwFloatViewNormal();
        }
        return mInstance;
    }



    @Override
    public void initOnClick() {
        //悬浮球点击事件
        mFloatViewOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interval report is sent on every click, including the ones ignored below
                // while the ball is small.
                LogReportUtils.getDefault().onIntervalReport("150");
                if (mIsFloatViewSmall) {
                    return;
                }else {
                    TwUserCenterDialog mDialog = new TwUserCenterDialog();
                    //显示用户中心
                    mDialog.show(mContext.getFragmentManager(), "twUserCenterDialog");
                }
            }
        };
    }


    @Override
    public void onpause() {
        if (mFloatView != null) {
            // INVISIBLE rather than GONE keeps the ball's layout space, so onresume shows it again
            // in the same place.
            mFloatView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onresume() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnClick() {
        //设置点击监听事件
        mFloatView.setOnClickListener(mFloatViewOnClick);
    }
}
