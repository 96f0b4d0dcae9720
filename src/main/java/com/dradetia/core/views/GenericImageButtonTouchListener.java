/*
 * Tracks a press on an image button. Down records the view's bounds within its parent and applies
 * the pressed colour, up hands off to handleRelease, cancel refreshes the filter, and a move
 * outside the recorded bounds clears the pressed flag. Returning false leaves the event to other
 * handlers.
 */
package com.dradetia.core.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class GenericImageButtonTouchListener implements View.OnTouchListener {

	final GenericImageViewButton imageButton;
	
	GenericImageButtonTouchListener(GenericImageViewButton imageButton) {
		this.imageButton = imageButton;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch(event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			imageButton.bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			imageButton.pressed = true;
			imageButton.applyPressedColor();
			break;

		case MotionEvent.ACTION_UP:
			imageButton.handleRelease();
			break;

		case MotionEvent.ACTION_CANCEL:
			imageButton.refreshFilter();
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (!imageButton.bounds.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
				imageButton.pressed = false;
				imageButton.refreshFilter();
			} 
			break;
		
		}	
		return false;
	}

}
