/*
 * Negative-button handler for the vote change question: it tells every vote listener that the
 * change was declined, by passing false.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class VoteChangeCancelListener implements DialogInterface.OnClickListener {
	
	final VoteChangeDialog fragment;
	VoteChangeCancelListener(VoteChangeDialog fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		fragment.notifyVoteChanged(false);
	}

}
