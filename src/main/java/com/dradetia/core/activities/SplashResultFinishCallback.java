/*
 * After instance verification, continues with the stored instance on a pass and finishes the
 * splash activity on a failure, without offering a chooser.
 */
package com.dradetia.core.activities;

import com.dradetia.core.models.Instance;

class SplashResultFinishCallback implements Instance.VerifyCallback {
	private final Instance model;
	final SplashActivity activity;

	SplashResultFinishCallback(SplashActivity activity, Instance model) {
		this.activity = activity;
		this.model = model;
	}

	@Override
	public void onResult(boolean passed) {
		if(passed) {
			activity.onInstanceChosen(model);
		}
		else {
			activity.finish();
		}
	}
}
