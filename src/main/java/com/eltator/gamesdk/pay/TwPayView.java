/*
 * A FrameLayout registered as a click listener, but onClick does nothing, so clicks have no
 * effect.
 */
package com.eltator.gamesdk.pay;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TwPayView extends FrameLayout implements View.OnClickListener{

	public TwPayView(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {
	}

}
