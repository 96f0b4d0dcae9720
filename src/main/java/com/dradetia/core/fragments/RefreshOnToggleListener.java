/*
 * Calls the DataDetailFragment's vote only when the vote-change dialog reports a change; a false
 * result does nothing.
 */
package com.dradetia.core.fragments;

import com.dradetia.core.fragments.dialogs.VoteChangeDialog;

class RefreshOnToggleListener implements VoteChangeDialog.VoteChangeListener {
    final DataDetailFragment fragment;

    @Override
    public void onVoteChanged(boolean changed) {
        if (changed) {
            fragment.vote();
        }
    }

    RefreshOnToggleListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
