/*
 * Account dialog: initView fills the name and id from the shared login record
 * TwBaseInfo.gTwLoginReturn and wires the logout and close buttons. The logout listener is held
 * only in a field, so it would be lost on recreation, and the inherited checkIfNeedInitState
 * default closes the dialog in that case.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.dialog.callback.LogOutListern;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 账号弹窗：显示登录用户的用户名与 ID，注销登录后通知 LogOutListern
 */
public class TwAccountDialog extends BaseDialogFragment {

    private LogOutListern mLogOutListern;

    public void setLogOutListern(LogOutListern logOutListern) {
        mLogOutListern = logOutListern;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_account";
    }

    @Override
    public void initView(View view) {
        TextView name = (TextView) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_account_name"));
        TextView uid = (TextView) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_account_uid"));
        View logout = view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_account_logout"));
        View close = view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_float_dialog_close"));

        LoginReturn login = TwBaseInfo.gTwLoginReturn;
        name.setText(login == null ? "" : login.getUname());
        // The uid string resource is used as a format filled with the id; with no login, both the
        // name and the id show empty text.
        uid.setText(getString(TwUtils.addRInfo(mContext, "string", "eltator_float_uid"), login == null ? "" : login.getUid()));

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs first, then this dialog closes, then the listener is told, so a
                // listener such as the user center's can close its own dialog after this one.
                TwAPI.getInstance().logout(mContext);
                dismissAllowingStateLoss();
                if (mLogOutListern != null) {
                    mLogOutListern.logOut();
                }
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
