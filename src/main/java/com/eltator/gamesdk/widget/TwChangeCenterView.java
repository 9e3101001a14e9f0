/*
 * Static hub that holds one shared TwManageInnerView and a map of TwTransferInfo keyed by int id,
 * so any page can reach the current activity, back and exit actions, the stack index and the
 * screen orientation without a reference being passed in. init must be called with a manager
 * first. While no manager is set, the manager-backed calls return null, -1 or true, and back and
 * exit do nothing. Calling init with null also empties and drops the transfer map. back hides the
 * soft keyboard before delegating to the manager's showBackView.
 */
package com.eltator.gamesdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.eltator.gamesdk.log.Log;

import java.util.HashMap;

/**
 * app界面跳转控制.
 *
 */
@SuppressLint("UseSparseArrays")
public class TwChangeCenterView {

    public static final String INTENT_ACCOUNT = "intent_account";
    
    public final static String INTENT_CONTROL_CENTER = "intent_control_center";

    public final static String INTENT_VIEW = "intent_view";

    public final static String INTENT_CATEGORY = "intent_category";

    private static final String TAG = "TwChangeCenterView";

    // / 处理内控打开的界面跳转
    protected static TwManageInnerView mHandleChanges;

    /**
     * Transfer records keyed by id. getTransferInfo reads it, removeTransferInfo empties and
     * removes single entries, and init(null) clears it and sets it to null.
     */
    protected static HashMap<Integer, TwTransferInfo> mHashMap;

    // / 关于app的back
    public static void back(Context context) {
        if (mHandleChanges == null) {
            return;
        }
        // The keyboard is hidden first so it does not stay open over the page shown next.
        initSoftInput();
        mHandleChanges.showBackView();
    }

    // / 关于app的exit
    public static void exitPlatform() {

        if (mHandleChanges == null) {
            Log.i(TAG, "mHandleChanges= null");
            return;
        }
        mHandleChanges.exit();

    }

    public static Activity getActivity() {
        if (mHandleChanges == null) {
            return null;
        }
        return mHandleChanges.getActivity();
    }

    public static Intent getIntent() {
        if (mHandleChanges == null) {
            return null;
        }
        Intent intent = mHandleChanges.getActivity().getIntent();

        return intent;
    }

    public static int getStackIndex() {
        if (mHandleChanges == null) {
            // -1 matches the manager's own initial index, so callers see the same value before and
            // after a manager is set.
            return -1;
        }
        return mHandleChanges.getIndex();

    }

    public static TwTransferInfo getTransferInfo(int nId) {

        if (mHashMap == null) {
            return null;
        }
        return mHashMap.get(nId);
    }

    public static void init(TwManageInnerView handleChanges) {

        mHandleChanges = handleChanges;
        // The map is only dropped when the manager is removed; re-initialising with a non-null
        // manager keeps existing transfer entries.
        if (mHandleChanges == null && mHashMap != null) {
            mHashMap.clear();
            mHashMap = null;
        }

    }

    public static void initSoftInput() {

        if (mHandleChanges == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) mHandleChanges.getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the helper's frame view, so the keyboard is hidden for whatever
        // field in that frame holds focus; flags 0 means no extra hide conditions.
        imm.hideSoftInputFromWindow(mHandleChanges.getHelper().getFrameView().getWindowToken(), 0);
    }

    public static boolean isPortrait() {

        if (mHandleChanges == null) {
            return true;
        }

        WindowManager windowManager = mHandleChanges.getActivity().getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        boolean ret = true;
        Log.i(TAG, "isPortrait: h->" + screenHeight + "|w->" + screenWidth);
        // Example: 1080 wide by 1920 high gives true and 1920 by 1080 gives false; a square
        // display also gives false because the test is strict.
        if (screenHeight > screenWidth) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    public static TwTransferInfo removeTransferInfo(int nId) {

        if (mHashMap == null) {
            return null;
        }
        TwTransferInfo transferInfo = mHashMap.get(nId);
        // clearMap is called on the entry before it leaves the map; an id with no entry is only
        // logged and yields null.
        if (transferInfo != null) {
            transferInfo.clearMap();
            return mHashMap.remove(nId);
        } else {
            Log.i(TAG, "removeTransferInfo: remove null");
        }
        return null;

    }

}
