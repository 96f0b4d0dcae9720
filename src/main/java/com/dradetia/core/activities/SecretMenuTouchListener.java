/*
 * Opens SecretPreferencesActivity after a four-tap sequence in the top corners. Progress is
 * tracked by the activity's requestPending, authPending and syncPending flags, each set by one
 * step of the sequence.
 */
package com.dradetia.core.activities;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

// taps alternating between the top left and top right corners open the secret preferences
class SecretMenuTouchListener implements View.OnTouchListener {
	final SettingsActivity activity;

	SecretMenuTouchListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override 
	public boolean onTouch(View v, MotionEvent event) {
		final int actionType = event.getAction();
		// Only presses are checked; moves and releases fall through and return false.
		if(actionType == MotionEvent.ACTION_DOWN) {
			DisplayMetrics screenSize = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().
			getMetrics(screenSize);
			// A corner is a 50-pixel square at the top of the screen. On a 1080-pixel-wide screen,
			// the right corner needs x above 1030 and y below 50.
			int screenWidth = screenSize.widthPixels;
			float x = event.getX();
			float y = event.getY();
			// Steps in order: top-left sets requestPending, top-right sets authPending, top-left
			// sets syncPending, and top-right with all three set launches the activity. Each
			// matched step returns true to consume the press.
			if(x < 50 && y < 50 && activity.requestPending == false &&
					activity.authPending == false && activity.syncPending == false) {
				activity.requestPending = true;
				return true;
			}
			else if(x > (screenWidth - 50) && y < 50 && activity.requestPending == true &&
					activity.authPending == false && activity.syncPending == false) {
				activity.authPending = true;
				return true;
			} 
			else if(x < 50 && y < 50 && activity.requestPending == true &&
					activity.authPending == true && activity.syncPending == false) {
				activity.syncPending = true;
				return true;
			}
			else if(x > (screenWidth - 50) && y < 50 && activity.requestPending == true &&
					activity.authPending == true && activity.syncPending == true) {
				Intent intent = new Intent(activity, SecretPreferencesActivity.class);
				activity.startActivity(intent);
				return true;
			} 
			else {
				// Any press that does not match the next step clears all three flags, so the
				// sequence must restart from the first top-left tap.
				activity.requestPending = false;
				activity.authPending = false;
				activity.syncPending = false;
			}
		}
		
		return false;
	}
}
