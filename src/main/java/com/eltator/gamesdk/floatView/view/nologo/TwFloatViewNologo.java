/*
 * Singleton floating-ball variant for no-logo builds that connects the ball to the left/right menu
 * controller and passes host lifecycle and side changes on to it. initOnClick builds that
 * controller from the adapter's context, handler, ball and parent view. The handler_* methods use
 * the controller without a null check, so initOnClick must run first. The ball's own click
 * listener opens the no-logo user-center dialog.
 */
package com.eltator.gamesdk.floatView.view.nologo;

import android.app.FragmentManager;
import android.view.View;

import com.eltator.gamesdk.floatView.adapter.TwFloatViewAdapter;
import com.eltator.logreport.LogReportUtils;

public class TwFloatViewNologo extends TwFloatViewAdapter {
    private static TwFloatViewNologo mInstance;
    private TwFloatMenuOnClick mFloatViewOnClick;

    public TwFloatViewNologo() {

    }

    public static TwFloatViewNologo getInstance(){
        if (mInstance == null) {
            mInstance = new TwFloatViewNologo();
        }
        return mInstance;
    }



    @Override
    public void initOnClick() {
        //悬浮球点击事件
        mFloatViewOnClick = new TwFloatMenuOnClick(mContext, mHandler,mFloatView,mParentView);
    }

    @Override
    public void ondestroyOnClickView() {
        if (mFloatViewOnClick != null) {
            mFloatViewOnClick.destory();
            // Goes back to the left menu after both popups are closed.
            mFloatViewOnClick.setPosition(10026);
        }
    }

    @Override
    public void handler_runonbackground() {
        mFloatViewOnClick.setPopToHint(true);
    }

    @Override
    public void handler_runonforeground() {
        mFloatViewOnClick.setPopToHint(false);
    }

    @Override
    public void handler_position_left() {
        mFloatViewOnClick.setPosition(10026);
    }



    @Override
    public void handler_position_right() {
        mFloatViewOnClick.setPosition(10022);
    }

    @Override
    public void setOnClick() {
        //设置点击监听事件
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogReportUtils.getDefault().onIntervalReport("150");
                UserCenterNologoDialog mDialog = new UserCenterNologoDialog();
                FragmentManager fragmentManager = mContext.getFragmentManager();
                // The tag check stops a second dialog from being added while one tagged
                // logindialog is still attached; commitAllowingStateLoss lets the add go through
                // even after the host's state has been saved.
                if (fragmentManager.findFragmentByTag("logindialog") == null) {

                    fragmentManager.beginTransaction().add(mDialog, "logindialog").commitAllowingStateLoss();
                }

            }
        });
    }
}
