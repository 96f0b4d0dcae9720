package com.dradetia.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A vertical scroll view the user cannot scroll. It is the hour axis of the schedule grid, moved
 * only in code by ObservableScrollView to follow the grid.
 */
public class ScrollViewNoScroll extends ScrollView {

	public ScrollViewNoScroll(Context context) {
		super(context);
	}

	public ScrollViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewNoScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
