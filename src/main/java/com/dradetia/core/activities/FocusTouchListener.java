/*
 * Gives a view focus when it is pressed or released, if it does not already have focus.
 */
package com.dradetia.core.activities;

import android.view.MotionEvent;
import android.view.View;

class FocusTouchListener implements View.OnTouchListener { 
	final SettingsActivity activity;

	FocusTouchListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if(!v.hasFocus()) {
					v.requestFocus();
				}
				break;
		}
		// Returning false leaves the touch unconsumed, so the view still handles it normally after
		// taking focus.
		return false;
	}
}
