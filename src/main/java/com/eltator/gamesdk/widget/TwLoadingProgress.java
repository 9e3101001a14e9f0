/*
 * Determinate horizontal ProgressBar fixed to the range 0 to 100, so a download percentage can be
 * set directly.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条（水平样式，0 - 100）
 */
public class TwLoadingProgress extends ProgressBar {

	public TwLoadingProgress(Context context) {
		this(context, null);
	}

	public TwLoadingProgress(Context context, AttributeSet attrs) {
		// The horizontal style passed as the default style attribute makes it a bar rather than a
		// spinner.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
		setMax(100);
	}
}
