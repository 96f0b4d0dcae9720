/*
 * Cancel button handler: tells the owning fragment's callback that the dialog was dismissed, then
 * cancels the dialog.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class ConfirmDialogNegativeListener implements DialogInterface.OnClickListener {
	
	final ConfirmDialogFragment owner;

	ConfirmDialogNegativeListener(ConfirmDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.listener.onDismiss();
		dialog.cancel();
	}
}
