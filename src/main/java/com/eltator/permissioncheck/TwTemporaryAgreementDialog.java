/*
 * A dialog fragment that shows the agreement text from a DataDTO, with its two keywords turned
 * into links that open a web activity at the matching URL. setData must be called before the
 * dialog is shown, because initView reads the user-once details and returns without binding any
 * view when they are missing. Each button dismisses the dialog and then passes the click to the
 * OnButtonClickListener. onStart sizes the window from the shorter screen side.
 */
package com.eltator.permissioncheck;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwDialogWebActivity;
import com.eltator.gamesdk.dialog.BaseDialogFragment;
import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.model.InitBeforeBean.DataDTO;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Describe: 协议弹窗
 **/
public class TwTemporaryAgreementDialog extends BaseDialogFragment implements View.OnClickListener {

    private DataDTO dataDTO;
    private DataDTO.UserOnceDetailDTO userOnceDetailDTO;
    private TextView mTextViewContent;   //协议内容
    private TextView mTextViewLeft;      //左侧按钮
    private TextView mTextViewRight;     //右侧按钮
    private OnButtonClickListener mOnButtonClickListener;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_temporary_agreement";
    }

    @Override
    public void initView(View view) {
        // Without data the method returns before finding views, so the buttons get no listener.
        userOnceDetailDTO = dataDTO == null ? null : dataDTO.getUserOnceDetail();
        if(userOnceDetailDTO == null){
            Log.e("eltator" , "协议数据为 null");
            return;
        }
        mTextViewContent = view.findViewById(TwUtils.addRInfo("id","eltator_tv_dialog_content"));
        mTextViewLeft = view.findViewById(TwUtils.addRInfo("id","eltator_tv_dialog_lift"));
        mTextViewRight = view.findViewById(TwUtils.addRInfo("id","eltator_tv_dialog_right"));
        mTextViewLeft.setOnClickListener(this);
        mTextViewRight.setOnClickListener(this);
        String gameText = userOnceDetailDTO.getGameText();
        // The two arrays are parallel: index 0 holds the service keyword and its URL, index 1 the
        // secret keyword and its URL, and getSpannableString pairs them by index.
        String[] keyWords = {userOnceDetailDTO.getGameService().getKeyWord() , userOnceDetailDTO.getGameSecret().getKeyWord()};
        String[] urlWords = {userOnceDetailDTO.getGameService().getUrl() , userOnceDetailDTO.getGameSecret().getUrl()};
        mTextViewContent.setText(getSpannableString(gameText , keyWords , urlWords));
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        mTextViewContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if(v == mTextViewLeft){
            // Dismissing before the callback lets the listener open a new dialog while this one is
            // no longer showing.
            dismiss();
            if(mOnButtonClickListener != null){
                mOnButtonClickListener.onLeftButtonClick();
            }
        }else if(v == mTextViewRight){
            dismiss();
            if(mOnButtonClickListener != null){
                mOnButtonClickListener.onRightButtonClick();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Uses the shorter side for both dimensions; e.g. on a 1920x1080 landscape screen the
            // window becomes 864 by 972 pixels.
            if (metrics.widthPixels > metrics.heightPixels) {
                getDialog().getWindow().setLayout((int) (metrics.heightPixels * 0.8), (int) (metrics.heightPixels * 0.9));
            } else {
                getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.8), (int) (metrics.widthPixels * 0.9));
            }
        }
    }

    /**
     * @describe 将文本中的关键词设为可点击链接，点击后打开对应网页
     * @param text
     */
    private SpannableString getSpannableString(String text , String[] keyWord , String[] url) {
        try {
            SpannableString string = new SpannableString(text);
            for (int i = 0; i < keyWord.length; i++) {
                // Only the first occurrence of each keyword becomes a link; a keyword that is not
                // found is skipped.
                int start = text.indexOf(keyWord[i]);
                if (start < 0) {
                    continue;
                }
                // The end index is exclusive, matching SPAN_EXCLUSIVE_EXCLUSIVE, so the span
                // covers exactly the keyword.
                int end = keyWord[i].length() + start;
                // Copied into an effectively final local so the anonymous span can read the index
                // when it is clicked.
                int finalk = i;
                string.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // The URL is chosen at click time from the same index as the keyword.
                        getActivity().startActivity(new Intent(getActivity() , TwDialogWebActivity.class).putExtra("url" , url[finalk]));
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return string;
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, such as a null text or keyword, null is returned instead of
            // rethrowing.
            return null;
        }
    }

    /**
     * @describe  init_before接口数据
     * @param dataDTO
     */
    public void setData(DataDTO dataDTO) {
        this.dataDTO = dataDTO;
    }

    public void setOnButtonClickListener(OnButtonClickListener l){
        mOnButtonClickListener = l;
    }
    public interface OnButtonClickListener{
        /**
         * @describe  左侧按钮点击
         */
        void onLeftButtonClick();
        /**
         * @describe  右侧按钮点击
         */
        void onRightButtonClick();
    }
}
