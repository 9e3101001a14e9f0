/*
 * Keeps one shared floating-ball popup and forwards activity pause, resume and destroy calls to it
 * when one exists. The first startFloatView call reads a boolean from the app's manifest metadata,
 * picks the ball variant from it, creates that ball and starts it. Later calls tear down the
 * existing ball and start that same instance again on the given activity.
 */
package com.eltator.gamesdk.floatView;

import android.app.Activity;

import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.floatView.base.TwBaseFloatView;
import com.eltator.gamesdk.floatView.view.TwFloatViewNormal;
import com.eltator.gamesdk.floatView.view.nologo.TwFloatViewNologo;
import com.eltator.gamesdk.log.Log;

public class TwFloatViewManager {

    public static TwFloatViewManager mInstance;
    public TwBaseFloatView mFlaotView;

    /**
     * Creates the manager on the first call and returns the same object on every later call.
     */
    public static TwFloatViewManager getInstance() {
        if (mInstance == null)
            mInstance = new TwFloatViewManager();
        return mInstance;
    }

    public void onDestroyFloatView() {
        if (mFlaotView != null) {
            mFlaotView.onDestroyFloatView();
        }
    }

    public void onPause() {
        if (mFlaotView != null) {
            mFlaotView.ondismiss();
        }
    }

    public void onResume() {
        if (mFlaotView != null) {
            mFlaotView.resumePop();
        }
    }

    public void startFloatView(Activity context) {
        if (context != null && (context.isDestroyed() && context.isFinishing())) {
            return;
        }
        if (mFlaotView != null) {
            mFlaotView.onDestroyFloatView();//再次登录：先收起屏幕上的悬浮球，新布局才能显示
            mFlaotView.startFloatView(context);
        } else {
            // The variant is chosen only once, because every later call takes the branch above and
            // reuses this instance.
            boolean isEltatorLogo = TWHttpUtils.getBooleanFromMateData(context, "H5GAME_ISTANWANLOGO");
            Log.i("eltator", "isEltatorLogo = " + isEltatorLogo);
            if (isEltatorLogo) {//带logo
                mFlaotView = new TwFloatViewNormal();
            } else {//无logo
                mFlaotView = new TwFloatViewNologo();
            }
            mFlaotView.startFloatView(context);
        }
    }
}
