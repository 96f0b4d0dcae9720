/*
 * Negative-button handler for the web sync login form: it passes the inflated login view to the
 * callback's negative method, reading the callback from the dialog at tap time.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;
import android.view.View;

class WebSyncNegativeListener implements DialogInterface.OnClickListener {

	private final View contentView;
	final WebSyncDialog dialog;
	
	WebSyncNegativeListener(WebSyncDialog dialog, View contentView) {
		this.dialog = dialog;
		this.contentView = contentView;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialog.callback.onDialogNegativeSelected(contentView);
	}
}
