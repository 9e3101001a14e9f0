/*
 * Asks the user to confirm downloading a game, showing its name and, when one is given, its icon.
 * Cancel only closes the popup. Confirm calls the caller's listener, shows a short toast saying
 * the download has started, and then closes.
 */
package com.eltator.gamesdk.popwindows;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.TwListeners;
import com.eltator.gamesdk.utils.TwUtils;

/**
 *  游戏下载确认弹窗（确认是否要下载的弹窗）
 */
public class TwGameDownLoadSurePop extends PopupWindow {

    private ImageView mGameIcon;
    private TextView mGameName;
    private Button mCancel;
    private Button mSure;

    /**
     * 创建下载确认弹窗
     *
     * @param Listener    确认下载监听
     * @param context     上下文对象
     * @param width       popupwindow的宽
     * @param height      popupwindow的高
     * @param bitmap      游戏图标
     * @param gameName    游戏名字
     */
    public TwGameDownLoadSurePop(final TwListeners.OnSureDownLoadListener Listener, final Context context, int width, int height, Bitmap bitmap, final String gameName) {
        // Views are looked up by name through TwUtils.addRInfo, so each id must exist in this
        // layout.
        View contentView = LayoutInflater.from(context).inflate(TwUtils.addRInfo("layout", "eltator_downloadgame_sure"), null);
        mGameIcon = (ImageView) contentView.findViewById(TwUtils.addRInfo("id", "eltator_img_icon_suregame"));
        // A null bitmap hides the icon with GONE, so the layout collapses instead of leaving an
        // empty space.
        if (bitmap != null) {
            mGameIcon.setImageBitmap(bitmap);
        } else {
            mGameIcon.setVisibility(View.GONE);
        }
        mGameName = (TextView) contentView.findViewById(TwUtils.addRInfo("id", "eltator_tv_gamename_suregame"));
        mGameName.setText(gameName);
        mCancel = (Button) contentView.findViewById(TwUtils.addRInfo("id", "eltator_download_cencal"));
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSure = (Button) contentView.findViewById(TwUtils.addRInfo("id", "eltator_download_sure"));
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listener must be non-null; it runs before the toast and before the popup is
                // dismissed.
                Listener.onSureDownLoadListener();
                Toast.makeText(context, gameName + "已经开始下载", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });

        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
    }
}
