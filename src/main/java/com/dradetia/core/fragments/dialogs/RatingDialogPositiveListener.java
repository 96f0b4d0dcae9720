/*
 * Reports the owner's last stored rating to its callback, then cancels the dialog.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class RatingDialogPositiveListener implements DialogInterface.OnClickListener {
	
	final RatingDialogFragment owner;

	RatingDialogPositiveListener(RatingDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {		
		owner.listener.onItemSelected(owner.rating);
		dialog.cancel();
	}
}
