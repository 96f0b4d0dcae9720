/*
 * Passes the index of a tapped list item to the owning fragment's listener, and does nothing when
 * no listener is set.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {
	
	final PhotoDialogFragment owner;

	ChoiceClickListener(PhotoDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(owner.listener != null) {
			owner.listener.onSelectedIndex(which);
		}
	}
}
