/*
 * Notice dialog opened through show, which may be called from any thread because it builds and
 * shows the fragment on the UI thread. Both texts travel in the arguments bundle, so a recreated
 * dialog can redraw them, which is why checkIfNeedInitState returns false here.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 防沉迷提示弹窗：心跳下发 dialog 指令时展示提示文案，点击确定关闭
 */
public class TwAntiOauthNoticeDialog extends BaseDialogFragment {

    private static final String KEY_CONTENT = "anti_oauth_content";
    private static final String KEY_MESSAGE = "anti_oauth_message";

    /**
     * 在主线程展示弹窗
     */
    public static void show(final Activity activity, final String content, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwAntiOauthNoticeDialog dialog = new TwAntiOauthNoticeDialog();
                Bundle args = new Bundle();
                args.putString(KEY_CONTENT, content);
                args.putString(KEY_MESSAGE, message);
                dialog.setArguments(args);
                // Not cancelable, so the back key and taps outside do nothing, and only the OK
                // button closes it.
                dialog.setCancelable(false);
                dialog.show(activity.getFragmentManager(), "TwAntiOauthNoticeDialog");
            }
        });
    }

    @Override
    public boolean checkIfNeedInitState() {
        return false;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_anti_oauth_notice";
    }

    @Override
    public void initView(View view) {
        TextView title = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_anti_oauth_title"));
        TextView content = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_anti_oauth_content"));
        TextView ok = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_anti_oauth_ok"));
        // The message key fills the title and the content key the body; a null value leaves that
        // view empty.
        title.setText(getArguments().getString(KEY_MESSAGE));
        content.setText(getArguments().getString(KEY_CONTENT));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
