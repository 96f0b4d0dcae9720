/*
 * Acts on an instance verification result. A pass continues with the stored instance. A failure
 * shows the instance chooser if more than one instance exists, and otherwise finishes the splash
 * activity.
 */
package com.dradetia.core.activities;

import android.database.Cursor;

import com.dradetia.core.models.Instance;

class SplashResultCallback implements Instance.VerifyCallback {
	private final Instance model;
	final SplashActivity activity;

	SplashResultCallback(SplashActivity activity, Instance model) {
		this.activity = activity;
		this.model = model;
	}

	@Override
	public void onResult(boolean passed) {
		if(passed) {
			activity.onInstanceChosen(model);
		}
		else {
			Cursor c = Instance.queryInstances(activity);
			// Example: 2 instances shows the chooser, while 1 or 0 finishes. The cursor is closed
			// in each branch before acting.
			if(c.getCount() > 1) {
				c.close();
				activity.showInstanceChooser();
			}
			else {
				c.close();
				activity.finish();
			}
		}
	}
}
