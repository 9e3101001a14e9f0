/*
 * An empty FrameLayout that adds no children or behavior of its own.
 */
package com.eltator.gamesdk.pay;

import android.content.Context;
import android.widget.FrameLayout;

public class TwPayLoadingView extends FrameLayout{

	
	public TwPayLoadingView(Context context) {
		super(context);
	}

}
