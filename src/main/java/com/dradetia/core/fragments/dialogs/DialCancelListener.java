/*
 * Negative-button handler for the call prompt: a tap cancels the dialog rather than dismissing it,
 * so the dialog's cancel handling runs.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class DialCancelListener implements DialogInterface.OnClickListener {
	
	final DialPromptDialog fragment;
	DialCancelListener(DialPromptDialog fragment) {
		this.fragment = fragment;
	}
		
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
