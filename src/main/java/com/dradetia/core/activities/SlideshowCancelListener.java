/*
 * Finishes the slideshow activity when its dialog is cancelled, so the screen closes along with
 * the dialog.
 */
package com.dradetia.core.activities;

import android.content.DialogInterface;

class SlideshowCancelListener implements DialogInterface.OnCancelListener {
	final SlideshowActivity activity;

	SlideshowCancelListener(SlideshowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
