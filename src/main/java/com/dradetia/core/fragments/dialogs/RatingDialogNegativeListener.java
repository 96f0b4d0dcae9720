/*
 * Cancel button handler for the rating dialog: closes it without reporting the rating to any
 * callback.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class RatingDialogNegativeListener implements DialogInterface.OnClickListener {
	
	final RatingDialogFragment owner;

	RatingDialogNegativeListener(RatingDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
