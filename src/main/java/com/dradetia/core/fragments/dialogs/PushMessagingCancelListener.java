/*
 * Decline button handler for the push-messaging prompt: it only cancels the dialog and changes no
 * push settings.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class PushMessagingCancelListener implements DialogInterface.OnClickListener {
	
	final PushMessagingDialogFragment owner;

	PushMessagingCancelListener(PushMessagingDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
