/*
 * Negative-button handler for the password prompt: it tells the dialog's listeners that the prompt
 * was cancelled.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class PasswordCancelListener implements DialogInterface.OnClickListener {
	
	final PasswordDialog dialog;
	PasswordCancelListener(PasswordDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		this.dialog.notifyCancelled();
	}
}
