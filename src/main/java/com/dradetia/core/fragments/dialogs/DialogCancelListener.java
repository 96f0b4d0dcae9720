/*
 * Button handler for the app update dialog: a tap calls cancel rather than dismiss, so cancel
 * listeners attached to that dialog are notified.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final AppUpdateDialogFragment dialog;

	DialogCancelListener(AppUpdateDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}
}
