/*
 * Passes a vote-change dialog's result to the detail fragment, calling castVote on it only when
 * the dialog reports success.
 */
package com.obvavia.virginmobilefreefest.fragments;

import com.dradetia.core.fragments.dialogs.VoteChangeDialog;

class BooleanCallbackListener implements VoteChangeDialog.VoteChangeListener {
	final DataDetailFragment fragment;

	BooleanCallbackListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onVoteChanged(boolean success) {
		if (success)
			fragment.castVote();
	}
}
