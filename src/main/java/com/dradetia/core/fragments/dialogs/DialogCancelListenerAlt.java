/*
 * A second cancel handler for the app update dialog with the same effect: a tap calls cancel, so
 * the dialog's cancel listeners run.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class DialogCancelListenerAlt implements DialogInterface.OnClickListener {
	final AppUpdateDialogFragment dialog;

	DialogCancelListenerAlt(AppUpdateDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}
}
