/*
 * Extends the support ViewPager with a swipe switch and an optional excluded descendant. With
 * paging disabled, both touch methods return false, so events go to children and nothing swipes. A
 * positive excluded id stops interception of touches inside that view's hit rectangle, leaving the
 * gesture to it.
 */
package com.dradetia.core.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
* A {@link ViewPager} subclass which allows you to disable swipe to paginate
*/
public class ViewPager extends android.support.v4.view.ViewPager {

	private boolean pagingEnabled = true;
	private int excludedViewId;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (pagingEnabled) {
			return super.onTouchEvent(motionEvent);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		boolean intercepted = pagingEnabled;
		if (intercepted) {
			
			if (excludedViewId > 0) {
				
				View excludedView = findViewById(excludedViewId);
				if (excludedView != null) {
					
					Rect bounds = new Rect();
					excludedView.getHitRect(bounds);
					
					final int x = (int) motionEvent.getX();
					final int y = (int) motionEvent.getY();
					// getHitRect is in the found view's parent coordinates and is compared with
					// the pager's event coordinates; these line up when the view is a direct
					// child.
					intercepted = !bounds.contains(x, y);
					
				}
			}			
			
			intercepted = intercepted && super.onInterceptTouchEvent(motionEvent);
		}
		return intercepted;
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	public void setExcludedViewId(int excludedViewId) {
		this.excludedViewId = excludedViewId;
	}
	
}
