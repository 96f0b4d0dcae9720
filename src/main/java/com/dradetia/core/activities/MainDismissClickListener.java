/*
 * Closes the main activity's menu popup when the bound view is clicked, and takes no other action.
 */
package com.dradetia.core.activities;

import android.view.View;

class MainDismissClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainDismissClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
    	activity.menuPopup.dismiss();
	}
}
