/*
 * Cancels the dialog on any button click, and leaves both the fragment it holds and the host
 * activity as they are.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	
	final AppUpdateDialogFragment fragment;
	
	CancelClickListener(AppUpdateDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
