/*
 * Shows in-app download progress for an update and lets the user install the APK once the download
 * ends. initView binds the views, copies in the hint given earlier through setTextHint, and
 * registers with EventBus; onDestroy unregisters. Each DownLoadBean sent to onEventMainThread
 * moves the bar and rewrites the percent and size labels. When a bean reports success or 100
 * percent, the progress area is hidden and the confirm button shown; tapping it hands installation
 * to DownloadManagerUtils.
 */
package com.eltator.gamesdk.versionupdates;

import android.app.DownloadManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.versionupdates.bean.DownLoadBean;
import com.eltator.gamesdk.widget.TwLoadingProgress;
import de.greenrobot.event.EventBus;

public class DownLoadDialog extends BaseDialogFragment implements View.OnClickListener {

    private LinearLayout eltator_ll_progress;
    private TwLoadingProgress eltator_progress;
    private TextView eltator_tv_confirm;
    private TextView eltator_tv_hint;
    private TextView eltator_tv_percent;
    private TextView eltator_zise;
    private String textHint;

    @Override
    public boolean checkIfNeedInitState() {
        return false;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_download";
    }

    @Override
    public void initView(View view) {
        EventBus.getDefault().register(this);
        eltator_ll_progress = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_progress"));
        eltator_progress = (TwLoadingProgress) view.findViewById(TwUtils.addRInfo("id", "eltator_progress"));
        eltator_tv_confirm = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_confirm"));
        eltator_tv_hint = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_hint"));
        eltator_tv_percent = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_percent"));
        eltator_zise = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_zise"));
        eltator_tv_hint.setText(this.textHint);
        eltator_tv_confirm.setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        if (view == eltator_tv_confirm) {
            DownloadManagerUtils.getInstance().installApk();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(DownLoadBean downLoadBean) {
        // Guards against a bean that arrives before initView has bound the views, and against a
        // null event; only eltator_progress is tested, so the other views are assumed to be bound
        // along with it.
        if (eltator_progress != null) if (downLoadBean != null) {
            eltator_progress.setProgress(downLoadBean.getUpdateProgress());
            eltator_tv_percent.setText(downLoadBean.getUpdateProgress() + "%");
            // downloaded size in MB, truncated to two decimals
            float downloadedMb = (float) (downLoadBean.getDownloadBytes() * 100 / (1024 * 1024)) / 100;
            int totalMb = (int) (downLoadBean.getTotalBytes() / (1024 * 1024));
            // The ternary promotes to float, so total can print as 5.0: with 5.5 MB total (totalMb
            // 5) and 5.49 MB downloaded, 5 is smaller and the label reads 5.0M/5M; with 3 MB of
            // 5.5 the label reads 3.0M/5M.
            eltator_zise.setText((totalMb > downloadedMb ? downloadedMb : totalMb) + "M/" + totalMb + "M");
            // Either signal ends the progress view, so a bean built without a status (status 0)
            // still finishes once its percent reaches 100.
            if (downLoadBean.getStatus() == DownloadManager.STATUS_SUCCESSFUL || downLoadBean.getUpdateProgress() == 100) {
                eltator_progress.setVisibility(View.GONE);
                eltator_ll_progress.setVisibility(View.GONE);
                eltator_tv_confirm.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Call before the dialog is shown, because initView reads textHint only once and a later call
     * does not change the hint on screen.
     */
    public void setTextHint(String s) {
        textHint = s;
    }
}
