/*
 * User center dialog: it shows the logged-in name and opens the account, gift and customer dialogs
 * on top of itself through the same fragment manager. The account dialog gets a logout listener
 * that closes this dialog as well, so logging out there closes both. Each click creates a new
 * child dialog.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.dialog.callback.LogOutListern;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 用户中心：显示登录用户的用户名，入口打开账号、礼包、客服弹窗
 */
public class TwUserCenterDialog extends BaseDialogFragment {

    /**
     * Protected so subclasses can change these two entries after initView, as the nologo user
     * center does when it hides them by config.
     */
    protected TextView mTvGift; // 礼包
    protected TextView mTvCustomer; // 客服

    @Override
    public String getLayoutId() {
        return "eltator_dialog_user_center";
    }

    @Override
    public void initView(View view) {
        TextView name = (TextView) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_user_center_name"));
        TextView account = (TextView) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_user_center_account"));
        mTvGift = (TextView) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_user_center_gift"));
        mTvCustomer = (TextView) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_user_center_customer"));
        View close = view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_float_dialog_close"));

        LoginReturn login = TwBaseInfo.gTwLoginReturn;
        // With no login the name is empty; it is read once, when the view is built, and does not
        // change while the dialog is shown.
        name.setText(login == null ? "" : login.getUname());

        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set before show because the account dialog keeps it only in a
                // field.
                TwAccountDialog dialog = new TwAccountDialog();
                //注销后关闭用户中心
                dialog.setLogOutListern(new LogOutListern() {
                    @Override
                    public void logOut() {
                        dismissAllowingStateLoss();
                    }
                });
                dialog.show(getFragmentManager(), "twAccountDialog");
            }
        });
        mTvGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TwGiftBagDialog().show(getFragmentManager(), "twGiftBagDialog");
            }
        });
        mTvCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TwContactCustomerServicesDialog().show(getFragmentManager(), "twContactCustomerServicesDialog");
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
