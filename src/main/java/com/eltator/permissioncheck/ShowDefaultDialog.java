/*
 * A reusable dialog fragment that shows a title, a message and two buttons. It is configured
 * through chained setters and bound to its views only when the framework calls initView. The
 * setters only store text and listeners in fields, so they must be called before show. getDefault
 * returns one shared instance, so settings made through it remain for later uses. A button without
 * a listener dismisses the dialog, and show does nothing while the dialog is already visible.
 */
package com.eltator.permissioncheck;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 默认通用弹窗
 **/
public class ShowDefaultDialog extends BaseDialogFragment {
    private TextView eltator_tv_dialog_title, eltator_tv_dialog_content, eltator_tv_dialog_lift, eltator_tv_dialog_right;
    private View.OnClickListener rightClickListener, liftClickListener, eltator_Click_titleListern;
    private String content, title;
    private boolean isShowOneBtn = false;

    //懒加载单例，首次调用时创建
    private static ShowDefaultDialog defaultInstance;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_showdefault";
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // isVisible is false before the first show and after a dismissal, so the same instance can
        // be shown again.
        if (!isVisible()) {  // 弹窗未显示时才显示，避免重复显示
            //原生 show
            super.show(manager, tag);
        }
    }

    /**
     * Checks once outside the lock and again inside it, so later calls skip synchronization and
     * concurrent first calls create a single instance.
     */
    public static ShowDefaultDialog getDefault() {
        if (defaultInstance == null) {
            synchronized (ShowDefaultDialog.class) {
                if (defaultInstance == null) {
                    defaultInstance = new ShowDefaultDialog();
                }
            }
        }
        return defaultInstance;
    }

    public ShowDefaultDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShowDefaultDialog setClickTitleListern(View.OnClickListener onClickListener) {
        eltator_Click_titleListern = onClickListener;
        return this;
    }

    public ShowDefaultDialog setShowOneBtn(boolean showOneBtn) {
        isShowOneBtn = showOneBtn;
        return this;
    }

    public ShowDefaultDialog setDiaCancelable(boolean cancelable) {
        // Forwards to the fragment's setCancelable and returns this, so it can be chained with the
        // other setters.
        super.setCancelable(cancelable);
        return this;
    }

    public ShowDefaultDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ShowDefaultDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public ShowDefaultDialog setLiftClickListener(View.OnClickListener liftClickListener) {
        this.liftClickListener = liftClickListener;
        return this;
    }

    @Override
    public void initView(View view) {
        eltator_tv_dialog_title = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_title"));
        // An empty title keeps whatever text the layout defines.
        if(!TextUtils.isEmpty(this.title)){
            eltator_tv_dialog_title.setText(this.title);
        }
        if (eltator_Click_titleListern != null) {
            eltator_tv_dialog_title.setOnClickListener(eltator_Click_titleListern);
        }
        eltator_tv_dialog_content = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_content"));
        // Content is set even when null, unlike the title.
        eltator_tv_dialog_content.setText(content);
        eltator_tv_dialog_lift = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_lift"));
        // The button texts are fixed here and replace any layout text: the left button reads as
        // confirm, the right as cancel.
        eltator_tv_dialog_lift.setText("确定");
        if (liftClickListener != null) {
            eltator_tv_dialog_lift.setOnClickListener(liftClickListener);
        } else {
            eltator_tv_dialog_lift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDefaultDialog.this.dismiss();
                }
            });
        }

        eltator_tv_dialog_right = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_right"));
        eltator_tv_dialog_right.setText("取消");
        if (rightClickListener != null) {
            eltator_tv_dialog_right.setOnClickListener(rightClickListener);
        } else {
            eltator_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDefaultDialog.this.dismiss();
                }
            });
        }
        // In one-button mode the right button is hidden, leaving only the left one.
        if (isShowOneBtn) {
            eltator_tv_dialog_right.setVisibility(View.GONE);
        }

         // The channel metadata value is turned into a string so it can be compared with the
         // literals below.
         String FGChannelId = TWHttpUtils.getIntFromMateData(getActivity(), "ELTATOR_CHANNELID") + "";
        if (!"1".equals(FGChannelId) && !"68".equals(FGChannelId)) {
            //渠道 1、68 以外标题栏为蓝色
            if (eltator_tv_dialog_title != null) {
                eltator_tv_dialog_title.setBackgroundColor(0xFF3389EC);
            }
        }

    }


}
