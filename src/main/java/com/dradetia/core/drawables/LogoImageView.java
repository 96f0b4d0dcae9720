package com.dradetia.core.drawables;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The skin logo at the top of the main screen (main_logo in the main layout, which inflates it).
 * MainActivity sizes it to the height of the skin's menu_logo.png and hides it when the skin has
 * none.
 */
public class LogoImageView extends ImageView {

	public LogoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
