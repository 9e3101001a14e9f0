/*
 * Presents an update prompt built from its arguments bundle and starts the chosen download route.
 * The close button dismisses the prompt. When downloadType is "1", confirm opens the URL in a
 * browser; otherwise it starts the in-app download and dismisses. startDownLoad adds a
 * DownLoadDialog for update types "2" and "3" and starts TwDownLoadService with the URL and update
 * type. Update type "3" hides the close button and keeps this dialog after the browser opens, so
 * the prompt stays on screen.
 */
package com.eltator.gamesdk.versionupdates;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.versionupdates.service.TwDownLoadService;

public class VersionUpdateDialog extends BaseDialogFragment {

    /**
     * Keys of the arguments bundle read by initView, openBrowser and startDownLoad; the caller
     * fills them before the dialog is shown.
     */
    public static final String DOWNLOADPATH = "downloadPath";
    public static String DOWNLOADTYPE = "downloadType";
    public static final String UPDATETIP = "UpdateTip";
    public static final String UPDATETYPE = "UpdateType";
    public static final String VERSIONNAME = "versionName";
    private ImageView eltator_iv_close_dia;
    private TextView eltator_tv_confirm;
    private TextView eltator_tv_version_upgrade;

    @Override
    public boolean checkIfNeedInitState() {
        return false;
    }

    @Override
    public String getLayoutId() {
        return "tw_view_versionundate";
    }

    @Override
    public void initView(View view) {
        setCancelable(false);
        eltator_tv_version_upgrade = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_version_upgrade"));
        eltator_tv_version_upgrade.setText(getArguments().getString(UPDATETIP));
        eltator_tv_confirm = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_confirm"));
        eltator_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception, such as the NullPointerException from a missing downloadType or
                // UpdateType argument, is printed and the rest of the click is skipped.
                try {
                    if (getArguments().getString(DOWNLOADTYPE).equals("1")) {       // 1 跳转浏览器下载，其他 应用内下载
                        VersionUpdateDialog.this.openBrowser();
                        if (!getArguments().getString(UPDATETYPE).equals("3")) {
                            VersionUpdateDialog.this.dismissAllowingStateLoss();// "3" 时保留弹窗
                        }
                    } else {
                        VersionUpdateDialog.this.startDownLoad();
                        VersionUpdateDialog.this.dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VersionUpdateDialog.this.dismissAllowingStateLoss();
            }
        });
        // Unlike the click handler, this check has no try around it, so the arguments must contain
        // UpdateType or initView throws.
        if (getArguments().getString(UPDATETYPE).equals("3")) {
            eltator_iv_close_dia.setVisibility(View.GONE);
        }
    }

    public void openBrowser() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // ACTION_VIEW on the download URL lets the system choose a browser; if no app handles
            // it, the exception is caught below and no tips dialog is added.
            intent.setData(Uri.parse(getArguments().getString(DOWNLOADPATH)));
            getActivity().startActivity(intent);
            TwDownloadTipsDialog tipsDialog = new TwDownloadTipsDialog();
            if (!tipsDialog.isAdded() && !tipsDialog.isVisible() && !tipsDialog.isRemoving())
                getFragmentManager().beginTransaction().add(tipsDialog, "tipsDialog").commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startDownLoad() {
        String updateType = this.getArguments().getString(UPDATETYPE);
        if (updateType != null && (updateType.equals("2") || updateType.equals("3"))) { // 更新类型为 2 或 3 时显示下载进度弹窗
            DownLoadDialog DownLoadDialog = new DownLoadDialog();
            // The hint is set before the transaction because DownLoadDialog copies it only in its
            // initView.
            DownLoadDialog.setTextHint(getArguments().getString(UPDATETIP));
            if (!DownLoadDialog.isAdded() && !DownLoadDialog.isVisible() && !DownLoadDialog.isRemoving()) {
                getFragmentManager().beginTransaction().add(DownLoadDialog, "downLoadDialog").commitAllowingStateLoss();
            }
        }
        // The service gets the URL under downloadTaskId and the update type under
        // downloadTaskType, and it starts for every update type, whether or not a progress dialog
        // was added.
        Intent downloadService = new Intent(mContext, TwDownLoadService.class);
        downloadService.putExtra("downloadTaskId", getArguments().getString(DOWNLOADPATH));
        downloadService.putExtra("downloadTaskType", getArguments().getString(UPDATETYPE));
        this.mContext.startService(downloadService);
    }
}
