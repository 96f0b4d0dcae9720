/*
 * Ends the slideshow activity whenever the dialog this listener is attached to is cancelled,
 * rather than leaving it open without that dialog.
 */
package com.dradetia.core.activities;

import android.content.DialogInterface;

class FeedinatorSlideShowCancelListener implements DialogInterface.OnCancelListener {
	final FeedinatorSlideShowActivity activity;
	
	FeedinatorSlideShowCancelListener(FeedinatorSlideShowActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
