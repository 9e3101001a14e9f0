/*
 * Shows a game's icon, name and introduction in a focusable popup of the size the caller gives,
 * closed by its back image.
 */
package com.eltator.gamesdk.popwindows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 游戏介绍弹窗（个人中心）
 */
public class GameIntroducePop extends PopupWindow {
    private ImageView mGameIcon;
    private TextView mGameName;
    private ImageView mBack;
    private TextView mIntroduce;


    public GameIntroducePop(Context context, String gameName, Bitmap bitmap, String gameIntroduce, int width, int height) {
        // Layout and view ids are looked up by name through TwUtils.addRInfo. A missing id makes
        // findViewById return null, and the setters below would then throw.
        View contentView = LayoutInflater.from(context).inflate(TwUtils.addRInfo("layout", "eltator_personcenter_gameintroduce"), null);
        mGameIcon = (ImageView) contentView.findViewById(TwUtils.addRInfo("id", "eltator_img_detail_gameicon"));
        mGameName = (TextView) contentView.findViewById(TwUtils.addRInfo("id", "eltator_tv_detail_gamename"));

        mBack=(ImageView)contentView.findViewById(TwUtils.addRInfo("id", "eltator_img_detail_back"));
        mIntroduce=(TextView) contentView.findViewById(TwUtils.addRInfo("id", "eltator_tv_detail_gameintroduce"));
        mGameIcon.setImageBitmap(bitmap);
        mGameName.setText(gameName);
        // Three leading tabs indent the first line of the introduction text.
        mIntroduce.setText("\t\t\t"+gameIntroduce);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        // Gives the popup a fully transparent background (color 0). On older Android versions
        // PopupWindow needs a background drawable to handle outside touches and the back key.
        ColorDrawable dw = new ColorDrawable(0);
        setFocusable(true);
        setBackgroundDrawable(dw);
    }
}
