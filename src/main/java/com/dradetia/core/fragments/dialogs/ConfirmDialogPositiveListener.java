/*
 * Confirm button handler: reports the confirmation to the owning fragment's callback before
 * cancelling the dialog.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class ConfirmDialogPositiveListener implements DialogInterface.OnClickListener {
	
	final ConfirmDialogFragment owner;

	ConfirmDialogPositiveListener(ConfirmDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {		
		owner.listener.onConfirm();
		dialog.cancel();
	}
}
