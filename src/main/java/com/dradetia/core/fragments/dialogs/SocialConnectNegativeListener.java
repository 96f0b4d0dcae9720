/*
 * Decline button handler for the connect prompt: cancels the dialog and opens nothing.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class SocialConnectNegativeListener implements DialogInterface.OnClickListener {
	
	final SocialConnectDialogFragment owner;

	SocialConnectNegativeListener(SocialConnectDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
