/*
 * Popup menu shown beside the floating ball when it sits on the right, with account, message, gift
 * and customer-service buttons. The constructor inflates and wires the layout and sets a dismiss
 * listener that reports the close to the shared Handler. A button click opens a dialog and closes
 * the menu. A touch on the radio group past the ball's left edge also closes it.
 */
package com.eltator.gamesdk.floatView.view.nologo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.dialog.TwAccountDialog;
import com.eltator.gamesdk.dialog.TwContactCustomerServicesDialog;
import com.eltator.gamesdk.dialog.TwGiftBagDialog;
import com.eltator.gamesdk.dialog.callback.LogOutListern;
import com.eltator.gamesdk.floatView.base.TwFloatViewOntouch;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

public class TwMenuRight extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

    private Context mContext;
    private Handler mHandler;
    private View mMeunView;
    private RadioGroup mRGroup;
    private RadioButton mRbtnHomepage; // 账号
    private ImageButton mFloatView;
    private RadioButton mRbtnMSG; // 消息
    private RadioButton mRbtnGift; // 礼包
    private RadioButton mRbtnCustomService; // 客服

    public TwMenuRight(Context context, Handler handler, ImageButton floatView) {
        mContext = context;
        mHandler = handler;
        mFloatView = floatView;
        initMenu();
    }

    private void initMenu() {

        // Resources here go through the addRInfo overload that takes only a type and a name,
        // without the Activity, but the later dialog calls still cast mContext to Activity.
        mMeunView = LayoutInflater.from(mContext).inflate(TwUtils.addRInfo("layout", "eltator_floatview_right_bg"), null, false);
        mRGroup = mMeunView
                .findViewById(TwUtils.addRInfo("id", "eltator_rg_float_radiogroup_right"));

        mRbtnHomepage =  mMeunView
                .findViewById(TwUtils.addRInfo("id", "eltator_rbtn_float_account_right"));
        mRbtnMSG =  mMeunView
                .findViewById(TwUtils.addRInfo("id", "eltator_rbtn_float_msg_right"));
        mRbtnGift =  mMeunView
                .findViewById(TwUtils.addRInfo("id", "eltator_rbtn_float_gift_right"));
        mRbtnCustomService =  mMeunView
                .findViewById(TwUtils.addRInfo("id", "eltator_rbtn_float_customservice_right"));

        setContentView(mMeunView);

        // 设置触摸和点击监听
        mRGroup.setOnTouchListener(this);
        mRbtnHomepage.setOnClickListener(this);
        // The message button is registered, but onClick has no branch for it, so clicking it only
        // dismisses the menu.
        mRbtnMSG.setOnClickListener(this);
        mRbtnGift.setOnClickListener(this);
        mRbtnCustomService.setOnClickListener(this);

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Sent on every dismissal with what 10025 and obj false, the counterpart of the
                // what 10020, obj true message that TwFloatMenuOnClick sends when this menu is
                // shown.
                Message message = mHandler.obtainMessage();
                message.what = 10025;
                message.obj = false;
                mHandler.sendMessage(message);
            }
        });


        // Button visibility changes only for channel ids 56 and 122, and only when the user and
        // its float-window config exist; a value of 1 shows a button and any other value hides it
        // with GONE.
        boolean isNoLogo = TwBaseInfo.gChannelId.equals("56") || TwBaseInfo.gChannelId.equals("122");

        if(isNoLogo){
            if(TWSDK.getInstance().getUser() != null
                    && TWSDK.getInstance().getUser().getFloat_window_config() != null){
                int curGift_bag = TWSDK.getInstance().getUser().getFloat_window_config().getGift_bag();
                if(curGift_bag == 1){
                    mRbtnGift.setVisibility(View.VISIBLE);
                }else{
                    mRbtnGift.setVisibility(View.GONE);
                }
                int curCustomer = TWSDK.getInstance().getUser().getFloat_window_config().getCustomer();
                if(curCustomer == 1){
                    mRbtnCustomService.setVisibility(View.VISIBLE);
                }else{
                    mRbtnCustomService.setVisibility(View.GONE);
                }

            }
        }

    }



    @Override
    public void onClick(View v) {

        if(v == mRbtnHomepage){
            TwAccountDialog mDialog = new TwAccountDialog();
            //注销回调，用于销毁菜单弹窗
            mDialog.setLogOutListern(new LogOutListern() {
                @Override
                public void logOut() {
                    // Logout from the account dialog closes this menu through this listener.
                    dismiss();//销毁菜单弹窗
                }
            });
            //显示账号弹窗
            mDialog.show(((Activity)mContext).getFragmentManager(), "twUserCenterDialog");
            new LogOutListern() {
                @Override
                public void logOut() {}
            };
        }else
        if(mRbtnGift == v){
            TwGiftBagDialog mDialog = new TwGiftBagDialog();
            //显示礼包弹窗
            mDialog.show(((Activity)mContext).getFragmentManager(), "twGiftBagDialog");
        }else
        if(mRbtnCustomService == v){
            TwContactCustomerServicesDialog mDialog = new TwContactCustomerServicesDialog();
            //显示客服弹窗
            mDialog.show(((Activity)mContext).getFragmentManager(), "twContactCustomerServicesDialog");
        }
        // Runs for every registered button, the message button included, so each click closes the
        // menu and then updates the float view's touch helper with false and 10024.
        dismiss();
        TwFloatViewOntouch.getInstance().isFloatHint(false,10024);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Compares a touch x in radio-group coordinates with the ball's left in its parent's
        // coordinates; e.g. with the ball's left at 950, a touch at x 1000 dismisses and one at x
        // 200 does not. Returning false leaves the event unconsumed.
        if (event.getX() > mFloatView.getLeft()) {
            dismiss();
        }
        return false;
    }
}
