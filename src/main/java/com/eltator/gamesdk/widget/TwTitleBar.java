/*
 * Builds the title bar in code: a left button, a right button, and a centred single-line title
 * between them. Every constructor calls init, which resolves ids, drawables and the text style by
 * name through TwUtils. The centre container is laid out right of the left button and left of the
 * right button through those ids, so the title is bounded by both buttons and ellipsized at its
 * end. setLeftButton and setRightButton share the static setButton.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 自定义标题栏
 *
 */
public class TwTitleBar extends RelativeLayout {
	private Button mLeftBtn;
	private Button mRightBtn;
	private TextView mTextView;

	/**
	 * Hiding uses INVISIBLE, so the button keeps its size and the centre container stays anchored
	 * to it. Text and listener are only set when visible, so a hidden button keeps its earlier
	 * text and listener.
	 */
	public static void setButton(Button btn, boolean visible, String text, View.OnClickListener onclickListener) {
		if (!visible) {
			btn.setVisibility(View.INVISIBLE);
		} else {
			btn.setVisibility(View.VISIBLE);
			btn.setText(text);
			btn.setOnClickListener(onclickListener);
		}
	}

	public TwTitleBar(Context context) {
		super(context);
		init();
	}

	public TwTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public TwTitleBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	//子控件初始化
	private void init() {
		// Background, ids and drawables are looked up by resource name, so they must exist in the
		// app's resources.
		setBackgroundResource(TwUtils.addRInfo("drawable", "eltator_title_bg"));
		Context context = super.getContext();
		// left button initlize
		mLeftBtn = new Button(context);
		// The id is set before the centre container's RIGHT_OF rule refers to it.
		mLeftBtn.setId(TwUtils.addRInfo("id", "eltator_title_left_btn_id"));
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		// A 10 dp margin is converted to pixels; the 16 dp text size is also given in pixels, so
		// it scales with density but not with the user's font scale.
		params1.setMargins(TwUtils.dip2px(context, 10.0f), 0, 0, 0);
		addView(mLeftBtn, params1);
		mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, TwUtils.dip2px(context, 16.0f));
		mLeftBtn.setTextColor(Color.WHITE);
		mLeftBtn.setBackgroundResource(TwUtils.addRInfo("drawable", "eltator_title_back_bg"));
		mLeftBtn.setGravity(Gravity.CENTER);

		// right button initlize
		mRightBtn = new Button(context);
		mRightBtn.setId(TwUtils.addRInfo("id", "eltator_title_right_btn_id"));
		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsRight.setMargins(0, 0, TwUtils.dip2px(context, 10.0f), 0);
		addView(mRightBtn, paramsRight);
		mRightBtn.setTextColor(Color.WHITE);
		mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, TwUtils.dip2px(context, 16.0f));
		mRightBtn.setBackgroundResource(TwUtils.addRInfo("drawable", "eltator_title_right"));

		// center layout
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The two rules place the centre container between both buttons, using the ids given to
		// them above.
		params2.addRule(RelativeLayout.RIGHT_OF, TwUtils.addRInfo("id", "eltator_title_left_btn_id"));
		params2.addRule(RelativeLayout.LEFT_OF, TwUtils.addRInfo("id", "eltator_title_right_btn_id"));
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(relativeLayout, params2);

		// text initlize
		mTextView = new TextView(context);
		mTextView.setId(TwUtils.addRInfo("id", "eltator_title_txt_id"));
		// Single line, the single-line transformation and end ellipsizing together keep a long
		// title to one truncated line.
		mTextView.setSingleLine();
		mTextView.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
		// The text style is resolved by name, like the other resources.
		mTextView.setTextAppearance(context, TwUtils.addRInfo("style", "eltator_textview_0"));
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centred inside the container, so the title sits midway between the buttons rather than
		// midway across the bar.
		params4.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.addView(mTextView, params4);
	}

	public void setLeftButton(boolean visible, String text,
			View.OnClickListener onclickListener) {
		setButton(mLeftBtn, visible, text, onclickListener);
	}

	public void setRightButton(boolean visible, String text,
			View.OnClickListener onclickListener) {
		setButton(mRightBtn, visible, text, onclickListener);
	}

	public void setText(String text) {
		mTextView.setText(text);
	}
}
