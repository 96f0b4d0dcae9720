/*
 * Passes the instance chosen in the instance picker dialog straight to the splash activity's
 * onInstanceChosen, with no checks of its own.
 */
package com.dradetia.core.activities;

import com.dradetia.core.fragments.dialogs.InstancePickerDialog;
import com.dradetia.core.models.Instance;

class SplashDataCallback implements InstancePickerDialog.InstancePickListener {
	final SplashActivity activity;

	SplashDataCallback(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInstancePicked(Instance pick) {
		activity.onInstanceChosen(pick);
	}
}
