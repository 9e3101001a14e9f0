/*
 * User center variant that, after the base setup, shows or hides the gift and customer entries by
 * the current user's float window config.
 */
package com.eltator.gamesdk.floatView.view.nologo;

import android.view.View;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.dialog.TwUserCenterDialog;

/**
 * 无 logo 的用户中心：礼包、客服入口按登录用户的 float_window_config 显示或隐藏（与悬浮球菜单一致）
 */
public class UserCenterNologoDialog extends TwUserCenterDialog {

    @Override
    public void initView(View view) {
        super.initView(view);
        TwUser user = TWSDK.getInstance().getUser();
        // With no user or no config the layout's visibility stays; a flag of 1 shows an entry, and
        // any other value hides it.
        if (user != null && user.getFloat_window_config() != null) {
            mTvGift.setVisibility(user.getFloat_window_config().getGift_bag() == 1 ? View.VISIBLE : View.GONE);
            mTvCustomer.setVisibility(user.getFloat_window_config().getCustomer() == 1 ? View.VISIBLE : View.GONE);
        }
    }
}
