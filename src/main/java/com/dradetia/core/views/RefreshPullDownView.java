package com.dradetia.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The pull-to-refresh header of the Feedinator list (layout refresh_pull_down), holding the
 * arrow, the spinner and the text. FeedinatorFragment places it above the list and moves it with
 * the list through its layout margins and animations.
 */
public class RefreshPullDownView extends FrameLayout {

	public RefreshPullDownView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
}
