/*
 * Two-button dialog configured through chained setters that store title, content, text size,
 * button texts and listeners in fields, which initView applies when the view is built. getDefault
 * hands out one shared instance, so values set for one use stay for the next until they are set
 * again. Since the settings are fields rather than arguments, the inherited checkIfNeedInitState
 * default closes the dialog if the system recreates it.
 */
package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 通用两按钮弹窗（标题、内容、左右按钮）
 */
public class TwCommomDialog extends BaseDialogFragment {
    private TextView eltator_tv_dialog_title, eltator_tv_dialog_content, eltator_tv_dialog_lift, eltator_tv_dialog_right;
    private View.OnClickListener leftClickListener, rightClickListener;
    private String title, content;
    /**
     * Default button texts are Chinese for cancel and confirm; initView shows them unless
     * setLeftBtnText or setRightBtnText replaced them.
     */
    private String leftBtnText = "取消";
    private String rightBtnText = "确定";
    /**
     * Zero, the default, or any negative value keeps the content text size from the layout.
     */
    private int textSize;

    private static TwCommomDialog defaultInstance;

    public static TwCommomDialog getDefault() {
        if (defaultInstance == null) {
            synchronized (TwCommomDialog.class) {
                if (defaultInstance == null) {
                    defaultInstance = new TwCommomDialog();
                }
            }
        }
        return defaultInstance;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_common";
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adding a fragment that is already added throws IllegalStateException, so a second show
        // of the shared instance while it is up is ignored.
        if (!isAdded()) {  // 已显示时不再重复添加
            super.show(manager, tag);
        }
    }

    public TwCommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TwCommomDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * @param textSize 内容文字大小（sp）
     */
    public TwCommomDialog setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public TwCommomDialog setDiaCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    public TwCommomDialog setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }

    public TwCommomDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public TwCommomDialog setLeftBtnText(String leftBtnText) {
        this.leftBtnText = leftBtnText;
        return this;
    }

    public TwCommomDialog setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
        return this;
    }

    /**
     * @param allowStateLoss true 时允许在保存状态后关闭
     */
    public void dismiss(boolean allowStateLoss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    @Override
    public void initView(View view) {
        eltator_tv_dialog_title = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_title"));
        eltator_tv_dialog_content = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_content"));
        eltator_tv_dialog_lift = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_lift"));
        eltator_tv_dialog_right = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_right"));
        // A null or empty title keeps the title text defined in the layout.
        if (!TextUtils.isEmpty(title)) {
            eltator_tv_dialog_title.setText(title);
        }
        eltator_tv_dialog_content.setText(content);
        if (textSize > 0) {
            eltator_tv_dialog_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        eltator_tv_dialog_lift.setText(leftBtnText);
        eltator_tv_dialog_right.setText(rightBtnText);
        // A caller-supplied listener replaces the default dismiss, so that listener has to close
        // the dialog itself if it should go away.
        eltator_tv_dialog_lift.setOnClickListener(leftClickListener != null ? leftClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        eltator_tv_dialog_right.setOnClickListener(rightClickListener != null ? rightClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
