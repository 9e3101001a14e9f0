/*
 * A single touch listener shared by every floating ball. It drags the popup with the finger, docks
 * it to the nearer side edge on release, and reports each step to the ball's handler as a message.
 * setTwFloatViewOntouch must be called before touches arrive, because it supplies the handler, the
 * popup and the context. The ball pushes back its state (half-hidden, menu open, countdown
 * running) through the setters. That state decides whether a press restores the ball and whether a
 * move drags it or is ignored.
 */
package com.eltator.gamesdk.floatView.base;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.landebex.boom.Boom;
import com.eltator.game.sdk.utils.RSAUtils;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.google.gson.Gson;

public class TwFloatViewOntouch implements View.OnTouchListener {

    private static TwFloatViewOntouch instance;
    /**
     * Resting coordinates of the popup. A drag adds the finger travel to these, and a release
     * stores the new y and the docked x.
     */
    public int mScreenY;
    private int mScreenX;

    private int lastX, lastY;
    private int dx, dy;
    private Handler mHander;
    private TwBaseFloatView mFloatLayout;
    private boolean mIsFloatSmall = false;
    private boolean mIsPopShow = false;
    private boolean mIsStartTimer = false;
    private boolean mIsSendMsg = true;
    private Context mContext;

    public static TwFloatViewOntouch getInstance() {
        if (instance == null)
            instance = new TwFloatViewOntouch();
        return instance;
    }

    public void setTwFloatViewOntouch(Context context, Handler handler, TwBaseFloatView floatLayout) {
        mHander = handler;
        mFloatLayout = floatLayout;
        mContext = context;
        mScreenY = Util.GetScreenParams.getHeight(mContext) / 2;
        // Starts the ball halfway down the screen, matching the y that showPop uses.
        dy = mScreenY;
    }

    private int[] location = new int[2];

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // On a press with no login result in memory, reloads the saved session: the stored
                // text is Base64-decoded and parsed with Gson. If the store is empty, the parse
                // yields null. Whether stored data was found is recorded as an event.
                if (TwBaseInfo.gTwLoginReturn == null){
                    String stringData = String.valueOf(SPUtils.get(mContext, "login_session", ""));
                    if (!TextUtils.isEmpty(stringData))
                        stringData = new String(RSAUtils.Base64Utils.decode(stringData));
                    TwBaseInfo.gTwLoginReturn = new Gson().fromJson(stringData, LoginReturn.class);
                    Boom.put("login_info", "local_login_session", !TextUtils.isEmpty(stringData))
                            .message("LoginResult is null,load local data")
                            .status(false)
                            .endEvent();
                }

                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                // While the ball is half hidden, a press only restores it (10021) and consumes the
                // gesture. mIsSendMsg stays false until release, so moves in this same gesture do
                // not drag.
                if (mIsFloatSmall) {
                    Message message = mHander.obtainMessage();
                    message.what = 10021;//从半隐藏恢复
                    message.obj = false;
                    mHander.sendMessage(message);
                    mIsSendMsg = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Asks the ball to cancel its countdown on the first move after a countdown
                // started, and only once for each countdown.
                if (mIsStartTimer) {
                    Message msg = mHander.obtainMessage();
                    msg.what = 10023;//取消倒计时
                    mHander.sendMessage(msg);
                    mIsStartTimer = false;
                }
                if (!mIsSendMsg) {
                    return false;
                }

                if (mIsPopShow) {
                    return false;
                }
                // The new position is the rest position plus the finger travel. Resting at y 540
                // and moving 100 px down gives dy 640.
                dx = (int) event.getRawX() - lastX + mScreenX;
                dy = (int) event.getRawY() - lastY + mScreenY;
                // From N onward, y is clamped so the ball stays on screen. Below half the ball's
                // height it snaps to 0, and it never goes past the screen height minus the ball's
                // height.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 获取正在显示的界面
                    mFloatLayout.getContentView().measure(0, 0);
                    int height = mFloatLayout.getContentView().getHeight() / 2;
                    if (dy < height) {
                        // 小于这个坐标则让其位于顶部
                        dy = 0;
                    }
                    int screenHeight = TwUtils.getScreenHeight(mContext);
                    if (dy > (screenHeight - (height * 2))) {
                        dy = screenHeight - (height * 2);
                    }
                }

                // Passing -1 for width and height keeps the popup's current size.
                mFloatLayout.update(dx,
                        dy, -1,
                        -1);
                break;
            case MotionEvent.ACTION_UP:
                mIsSendMsg = true;
                // Saves this drag's y, so docking and the next drag start from it.
                mScreenY = dy;
                Message msg = mHander.obtainMessage();
                msg = floatViewToGo(mFloatLayout.getContentView(), event, msg);
                // Travel under 10 px on both axes counts as a tap: obj is false and returning
                // false lets the button's click still fire. A real drag sends obj true and
                // consumes the event.
                if (Math.abs((int) event.getRawX() - this.lastX) < 10 && Math.abs(((int) event.getRawY()) - this.lastY) < 10) {
                    // 移动距离很小，视为点击
                    msg.obj = false;
                    mHander.sendMessage(msg);
                    return false;
                }

                msg.obj = true;
                mHander.sendMessage(msg);
                return true;
        }
        return false;
    }

    private Message floatViewToGo(View view, MotionEvent event, Message msg) {
        // Docks by where the popup sits on screen. Left of the centre (for example x 300 on a 1080
        // px screen, centre 540), it snaps to x 0 and sends 10026. Otherwise it snaps to the
        // screen width minus the popup width and sends 10022.
        view.getLocationOnScreen(location);
        int centerWidth = TwUtils.getScreenWidth(mContext) >> 1;
        if (location[0] < centerWidth) {
            mScreenX = 0;
            mFloatLayout.update(0, mScreenY,
                    -1,
                    -1);
            msg.what = 10026;//停在左边
        } else {
            // 宽度，在measure前获取不到正确的宽度
            mFloatLayout.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // 正在显示的Pop主要宽度（不包含透明）
            int viewWidth = mFloatLayout.getContentView().getWidth();
            mScreenX = TwUtils.getScreenWidth(mContext);
            mFloatLayout.update(mScreenX - viewWidth, mScreenY,
                    -1,
                    -1);
            msg.what = 10022;//停在右边
        }
        return msg;
    }

    /**
     * @param isStartTimerOntouch -> true in touch isnot start timer
     *                            -> false in touch start-timer
     */
    public void isStartTimer(boolean isStartTimerOntouch) {
        this.mIsStartTimer = isStartTimerOntouch;
    }

    public void setIsFloatSmall(boolean isFloatSmall) {
        mIsFloatSmall = isFloatSmall;
    }


    public void setIsPopShow(boolean isShow) {
        mIsPopShow = isShow;
    }

    /**
     * Sends any message code with a boolean to the ball's handler, and does nothing before a
     * handler has been set.
     */
    public void isFloatHint(boolean isInSide, int what) {
        if (mHander != null) {
            Message message = mHander.obtainMessage();
            message.obj = isInSide;
            message.what = what;
            mHander.sendMessage(message);
        }
    }

    /**
     * Zeroes the positions; setTwFloatViewOntouch sets y again from the screen height when the
     * next ball registers.
     */
    public void onDestory() {
        lastX = 0;
        lastY = 0;
        dx = 0;
        dy = 0;
        mScreenX = 0;
        mScreenY = 0;
    }
}
