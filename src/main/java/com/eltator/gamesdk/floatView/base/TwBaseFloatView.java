/*
 * A popup that draws the floating ball over an activity, docks it to a screen edge, and slides it
 * half off-screen after a short idle spell. Touches go to the shared TwFloatViewOntouch, which
 * reports taps, drags and docking back as messages to mHandler. The handler updates the flags,
 * calls the subclass hooks, and starts or stops a countdown timer. startFloatView must run first,
 * because it sets the activity, builds the views and shows the popup. onDestroyFloatView dismisses
 * the popup and resets the shared touch state.
 */
package com.eltator.gamesdk.floatView.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.model.EventInfo;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;

public abstract class TwBaseFloatView extends PopupWindow {

    private static final String TAG = "eltator.TwBaseFloatView";
    private View mFloatLayout;
    protected ImageButton mFloatView;//悬浮球
    protected ImageButton mAlerFloatView;//悬浮球上面的小标
    protected View mParentView;//悬浮球的父view
    protected Activity mContext;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Counts ticks of the current countdown; cancelTimer sets it back to 0, so each startTimer
     * counts from zero.
     */
    private int mCnt;
    protected Handler mHandler;
    /**
     * Read when the app returns to the foreground: the countdown restarts only if this is false.
     */
    protected boolean mIsFloatViewSmall;
    private boolean mIsPopMenuShow;
    private final int POSITIONLEFT = 10026;
    private int mPosition = POSITIONLEFT;//悬浮球在左位置
    /**
     * The first startTimer skips telling the touch listener that a countdown is running. Each
     * later call sets that flag, so the first move of a drag can cancel the countdown.
     */
    private boolean mIsFirLogin = true;
    private boolean isPopInRight = false;//右位置

    public TwBaseFloatView() {
        // Runs on the main looper, so the view changes below happen on the UI thread, whichever
        // thread sent the message.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10002://进入后台
                        mFloatLayout.setVisibility(View.GONE);
                        handler_runonbackground();
                        break;
                    case 10017://进入前台
                        if (!mIsFloatViewSmall) {
                            startTimer();
                        }
                        mFloatLayout.setVisibility(View.VISIBLE);
                        handler_runonforeground();
                        TwFloatViewOntouch.getInstance().setIsPopShow(false);
                        break;
                    case POSITIONLEFT://悬浮球停在左边
                        isPopInRight = false;
                        handler_position_left();
                        startTimer();
                        break;
                    case 10022://悬浮球停在右边
                        isPopInRight = true;
                        handler_position_right();
                        startTimer();
                        break;
                    case 10021://从半隐藏恢复
                        mIsFloatViewSmall = false;
                        TwFloatViewOntouch.getInstance().setIsFloatSmall(false);
                        toNormalIcon();
                        startTimer();
                        break;
                    case 10020://弹出菜单显示
                        mIsPopMenuShow = true;
                        TwFloatViewOntouch.getInstance().setIsPopShow(true);
                        cancelTimer();
                        break;
                    case 10025://弹出菜单关闭
                        mIsPopMenuShow = false;
                        TwFloatViewOntouch.getInstance().setIsPopShow(false);
                        startTimer();
                        break;
                    case 10023://取消倒计时
                        cancelTimer();
                        break;
                    case 10024:
                        TwFloatViewOntouch.getInstance().setIsPopShow(false);
                        break;
                }

                // Checked after every message, so no case leaves a countdown running while the
                // menu is open, for example a 10026 docking message that arrives during the menu.
                if (mIsPopMenuShow)
                    cancelTimer();

            }
        };
    }

    public abstract void initOnClick();

    public abstract void setOnClick();

    public abstract void ondestroyOnClickView();

    public abstract void handler_runonbackground();

    /**
     * 进入前台时候显示悬浮球状态
     */
    public abstract void handler_runonforeground();

    public abstract void handler_position_left();

    public abstract void handler_position_right();

    /**
     * 进入后台时候不显示悬浮球状态
     */
    public abstract void onpause();

    /**
     * 进入前台时候显示悬浮球状态
     */
    public abstract void onresume();

    private void startTimer() {
        if (ifNeedHidden())
            return;

        TwFloatViewOntouch.getInstance().setIsFloatSmall(false);
        // Cancels any earlier timer first, so two countdowns never overlap and mCnt starts again
        // from 0.
        cancelTimer();
        if (!mIsFirLogin) {
            TwFloatViewOntouch.getInstance().isStartTimer(true);
        } else {
            mIsFirLogin = false;
        }

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mCnt++;
                if (mCnt == 28) {
                    // At tick 28 the touch listener is told the ball is small, so a press from
                    // then on sends the restore message instead of starting a drag.
                    TwFloatViewOntouch.getInstance().setIsFloatSmall(true);
                }
                if (mCnt >= 30) {
                    // This runs on the Timer thread, so the animation is posted through the view
                    // to run on the UI thread.
                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            toHalfIcon();
                        }
                    });
                    cancelTimer();
                }
            }
        };
        // The first tick runs at once and then one runs every 100 ms, so tick 28 lands near 2.7 s
        // and tick 30, which half-hides the ball, near 2.9 s.
        mTimer.schedule(mTimerTask, 0, 100);
    }

    /**
     * 目前始终不隐藏悬浮球
     *
     * @return
     */
    private boolean ifNeedHidden() {
        return false;
    }

    /**
     * Skips fields that are already null, so it can be called when no countdown is active; it
     * always zeroes the counter.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mCnt = 0;
    }

    /**
     * 左外抽
     */
    private void toHalfIcon() {
        if (ifNeedHidden())
            return;

        TranslateAnimation translateAnimation;
        int x = 0;
        // Slides the ball outward by half its width. For a 120 px ball docked left, x is -60 and
        // half of it leaves the edge; on the right, x is +60.
        if (!isPopInRight) {
            x = -mFloatView.getWidth() / 2;
        } else {
            x = mFloatView.getWidth() / 2;
        }

        translateAnimation = new TranslateAnimation(0, x, 0, 0);


        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(250);
        animationSet.setRepeatCount(0);
        // fillAfter keeps the button drawn at the shifted spot after the animation ends; the
        // popup's own position is not changed.
        animationSet.setFillAfter(true);
        mFloatView.startAnimation(animationSet);
    }

    /**
     * 左收回
     */
    private void toNormalIcon() {

        if (ifNeedHidden())
            return;

        TranslateAnimation translateAnimation;
        int x = 0;
        if (!isPopInRight) {
            x = -mFloatView.getWidth() / 2;
        } else {
            x = mFloatView.getWidth() / 2;
        }
        // Starts from the same half-off offset for the current side and returns to 0, which undoes
        // toHalfIcon.
        translateAnimation = new TranslateAnimation(x, 0, 0, 0);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(250);
        animationSet.setRepeatCount(0);
        animationSet.setFillAfter(true);
        mFloatView.startAnimation(animationSet);
    }

    /**
     * 初始化悬浮球的ui
     */
    private void initView() {
        mFloatLayout = LayoutInflater.from(mContext).inflate(TwUtils.addRInfo("layout", "eltator_service_floatwindow"), null, false);
        mFloatView = (ImageButton) mFloatLayout.findViewById(TwUtils.addRInfo("id", "img_floatwindows"));
        mAlerFloatView = (ImageButton) mFloatLayout.findViewById(TwUtils.addRInfo("id", "img_aler"));

        //显示活动图标
        EventInfo eventInfo = new Gson().fromJson(String.valueOf(SPUtils.get(mContext, "event_info", "")), EventInfo.class);

        // Reads an event record saved as JSON under event_info. If nothing is stored, the JSON is
        // empty, Gson yields null, and the null check skips this step. When the event is on and
        // its icon file exists in the image disk cache (named by the md5 of the icon string), that
        // icon replaces the ball background.
        if (null != eventInfo && eventInfo.getData() != null && eventInfo.getData().getEvent().isStatus()) {
            File file = ImageLoader.getInstance().getDiskCacheDir(mContext, ImageLoader.getInstance().md5(eventInfo.getData().getEvent().getIcon()));

            if (null != file && file.exists()) {
                // GIF icons are shown animated through GifDrawable; if the file fails to load, the
                // error is only printed and the default background stays.
                if (eventInfo.getData().getEvent().getIcon().endsWith(".gif")) {
                    try {
                        GifDrawable drawable = new GifDrawable(file);
                        mFloatView.setBackground(drawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    mFloatView.setBackground(drawable);
                }
            }
        }

        // mParentView, the first child of the activity's decor view, is the anchor passed to
        // showAtLocation.
        ViewGroup decorView = (ViewGroup) mContext.getWindow().getDecorView();
        mParentView = decorView.getChildAt(0);
        // Registers this popup and its handler with the shared touch listener, so drag and docking
        // messages come back to this instance.
        TwFloatViewOntouch.getInstance().setTwFloatViewOntouch(mContext, mHandler, this);
        mFloatView.setOnTouchListener(TwFloatViewOntouch.getInstance());
        // The subclass wires its own click views here, before the popup is shown.
        initOnClick();
        setOnClick();

        int popwidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int popheight = ViewGroup.LayoutParams.WRAP_CONTENT;
        setWidth(popwidth);
        setHeight(popheight);
        setContentView(mFloatLayout);
        showPop();
    }

    public void showPop() {
        Log.i("eltator", "showPop");
        if (mContext != null && mContext.isDestroyed() && mContext.isFinishing() && mParentView == null || isShowing()) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Shows the popup at x -100 and half the screen height; from N onward TOP is added to
            // the gravity as well.
            showAtLocation(mParentView, Gravity.LEFT, -100, Util.GetScreenParams.getHeight(mContext) / 2);
        } else {
            showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, -100, Util.GetScreenParams.getHeight(mContext) / 2);
        }
    }

    public void startFloatView(Activity context) {
        mContext = context;
        initView();
        // The countdown starts as soon as the ball appears, so a ball nobody touches half-hides
        // after about 3 s.
        startTimer();
    }

    public void onDestroyFloatView() {
        ondestroyOnClickView();
        if (isShowing()) {
            dismiss();
        }
        mPosition = POSITIONLEFT;

        // Clears the shared touch flags and positions, so the next startFloatView does not inherit
        // the old drag offset or menu state.
        TwFloatViewOntouch.getInstance().setIsPopShow(false);
        TwFloatViewOntouch.getInstance().onDestory();
        cancelTimer();
    }

    /**
     * Called by the manager's onPause and only delegates to the subclass onpause hook; resumePop
     * likewise delegates to onresume.
     */
    public void ondismiss() {
        onpause();
    }

    public void resumePop() {
        onresume();
    }
}
