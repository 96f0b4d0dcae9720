/*
 * Posts the caption text to Facebook on a click. Only when postToFacebook returns true does it
 * show an indeterminate, cancelable progress dialog, which is kept in the activity's
 * progressDialog.
 */
package com.dradetia.core.activities;

import android.app.ProgressDialog;
import android.view.View;

class PhotoUpdateClickListener implements View.OnClickListener {
	final PhotoActivity activity;

	PhotoUpdateClickListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(activity.postToFacebook(activity.captionEdit.getText().toString())) {
			activity.progressDialog = ProgressDialog.show(activity, "", "Updating Facebook...",
					true, true);
		}
	}
}
