/*
 * Positive-button handler for the vote change question: it tells every vote listener, in the order
 * added, that the change was accepted, by passing true.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class VoteChangeConfirmListener implements DialogInterface.OnClickListener {

	final VoteChangeDialog fragment;
	VoteChangeConfirmListener(VoteChangeDialog fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		fragment.notifyVoteChanged(true);
	}

}
