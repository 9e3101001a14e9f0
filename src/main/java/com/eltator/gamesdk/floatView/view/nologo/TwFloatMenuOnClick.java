/*
 * Click handler for the floating ball that toggles one of two popup menus beside it and reports
 * the change through a shared Handler. Each click reads the ball's screen coordinates and creates
 * the left and right menus on first use, keeping them for later clicks. It then shows or dismisses
 * the menu chosen by mPosition, which setPosition switches between 10026 (left) and 10022 (right).
 * A message is sent at the end of every click, with what 10020 and obj true only when a menu was
 * just shown; destory and setPopToHint close whichever menu is open.
 */
package com.eltator.gamesdk.floatView.view.nologo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.utils.ScreenUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class TwFloatMenuOnClick implements View.OnClickListener{
    private Context mContext;
    private View mParentView;

    private Handler mHandler;

    private boolean mIsPopShow = false;

    private TwMenuLeft mViewLeft; // 左边弹窗
    private TwMenuRight mViewRight; // 右边弹窗

    private int[] v_XY;
    private ImageButton mFloatView;

    /**
     * Starts at 10026, so the left menu is used until setPosition changes it; any value other than
     * the two cases shows no menu.
     */
    private int mPosition = 10026;

    public TwFloatMenuOnClick(Context context,Handler handler, ImageButton floatView,View parentView) {
        this.mContext = context;
        this.mHandler = handler;
        this.mFloatView = floatView;
        this.mParentView = parentView;
    }

    private void getPoint() {
        v_XY = new int[2];
        mFloatView.getLocationOnScreen(v_XY);
        Log.i("eltator",   "x = "+v_XY[0]   +"  y = "+v_XY[1] );
    }

    public void destory(){
        if (mViewLeft != null && mViewLeft.isShowing()) {
            mViewLeft.dismiss();
        }
        if (mViewRight != null && mViewRight.isShowing()) {
            mViewRight.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        getPoint();
        // Obtained before the switch, so when a menu is dismissed, or mPosition matches no case,
        // it is still sent, with what 0 and a null obj.
        Message message = mHandler.obtainMessage();
        // 左边弹窗
        if (mViewLeft == null) {
            mViewLeft = new TwMenuLeft(mContext, mHandler, mFloatView);
        }
        // 右边弹窗
        if (mViewRight == null) {
            mViewRight = new TwMenuRight(mContext, mHandler, mFloatView);
        }

        switch (mPosition) {
            case 10026:
                if (mViewLeft.isShowing()) {
                    mViewLeft.dismiss();
                } else {
                    //适配刘海屏
                    ViewGroup parentView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
                    // The menu is anchored to the decor view's first child, looked up again on
                    // each show; this local hides the field of the same name.
                    View mParentView = parentView.getChildAt(0);
                    int rewardsBarHeight = 0;
                    boolean isNotchScreen = ScreenUtils.hasNotch(mContext);//判断是否是刘海屏
                    if (isNotchScreen){
                        if (ScreenUtils.getScreenDire((Activity)mContext)==1){//竖屏
                            rewardsBarHeight = ScreenUtils.getStatusHeight(mContext);
                        }
                    }

                    // x is the ball's centre, e.g. a ball at x 0 with width 120 gives 60; y is the
                    // ball's top minus the status bar height on notched portrait screens, e.g. 300
                    // minus 80 gives 220, and otherwise stays 300.
                    mViewLeft.showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, v_XY[0] + mFloatView.getWidth() / 2, (int) (v_XY[1]-rewardsBarHeight));
                    message.obj = true;
                    message.what = 10020;

                }
                break;
            case 10022:
                if (mViewRight.isShowing()) {
                    mViewRight.dismiss();
                } else {
                    // Measuring with unspecified specs before the menu is first shown gives
                    // getMeasuredWidth a real value for the x computed below.
                    mViewRight.getContentView().measure(0,0);
                    ViewGroup parentView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
                    View mParentView = parentView.getChildAt(0);
                    int rewardsBarHeight = 0;
                    boolean isNotchScreen = ScreenUtils.hasNotch(mContext);//判断是否是刘海屏
                    if (isNotchScreen){
                        if (ScreenUtils.getScreenDire((Activity)mContext)==1){//竖屏
                            rewardsBarHeight = ScreenUtils.getStatusHeight(mContext);
                        }
                    }
                    // Right-aligns the menu half a ball width in from the screen edge, e.g. screen
                    // 1080, menu 400 and ball 120 give x 620.
                    mViewRight.showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, (int) (TwUtils.getScreenWidth(mContext) - mViewRight.getContentView().getMeasuredWidth() - mFloatView.getWidth() / 2),(int) (v_XY[1]-rewardsBarHeight));
                    message.obj = true;
                    message.what = 10020;
                }
                break;
        }
        mHandler.sendMessage(message);
    }

    public void setPosition(int position){
        this.mPosition = position;
    }

    /**
     * Both menus are dismissed whatever the argument; only the flag reset depends on it.
     */
    public void setPopToHint(boolean isRunonbackground) {

        if(isRunonbackground){
            mIsPopShow = false;
        }

        if (mViewLeft != null && mViewLeft.isShowing()) {
            mViewLeft.dismiss();
        }
        if (mViewRight != null && mViewRight.isShowing()) {
            mViewRight.dismiss();
        }
    }
}
