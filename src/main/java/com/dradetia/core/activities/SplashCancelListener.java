/*
 * Finishes the splash activity when its dialog is cancelled, instead of leaving it open without
 * the dialog.
 */
package com.dradetia.core.activities;

import android.content.DialogInterface;

class SplashCancelListener implements DialogInterface.OnCancelListener {
	final SplashActivity activity;

	SplashCancelListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
