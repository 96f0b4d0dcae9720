/*
 * Asks the user to confirm replacing the previous vote with a new one and reports the answer to
 * the vote listeners. newInstance stores the preferences, the previous vote as a number and the
 * new vote as text. onCreateDialog builds the message and wires the two buttons, which call
 * notifyVoteChanged with true or false. A back press cancels without notifying any listener.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.dradetia.core.AppResources.StringRes;
import com.dradetia.core.helpers.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class VoteChangeDialog extends DialogFragment {
	
	public interface VoteChangeListener {
		public void onVoteChanged(boolean changed);
	}
	
	private List<VoteChangeListener> voteListeners = new ArrayList<VoteChangeListener>();
	private SharedPreferences preferences;
	/**
	 * The previous vote as a number; AppUtils.getVoteName turns it into the name shown in the
	 * message.
	 */
	private int selectedVote;
	/**
	 * The new vote is already display text and goes into the message unchanged.
	 */
	private String newVote;
	
	public static VoteChangeDialog newInstance(SharedPreferences preferences, int vote, String newVote) {
		VoteChangeDialog changeDialog = new VoteChangeDialog();
		changeDialog.setPreferences(preferences);
		changeDialog.setVote(vote);
		changeDialog.setNewVote(newVote);
		return changeDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system (e.g. on rotation): the preferences, votes and listeners set by
		// newInstance and addVoteListener are gone, so the question is withdrawn.
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Resources resources = getResources();
		String message = null;
		// An empty stored text selects the resource format, with the previous vote's name as the
		// first argument and the new vote as the second. Otherwise the new-vote token in the
		// stored text is replaced first, then the previous-vote token.
		String savedMessage = getPreferences().getString("VoteChangeConfirmedText", "");
		if (TextUtils.isEmpty(savedMessage)) {
			message = 
	        		String.format(
	        				resources.getString(StringRes.change_vote_default_message),
	        				AppUtils.getVoteName(getPreferences(), getVote()),
	        				getNewVote()
	        			);
		}
		else {
			message = 
					savedMessage.replace(
						resources.getString(StringRes.change_vote_message_token_new_vote), 
						getNewVote()
					)
					.replace(
						resources.getString(StringRes.change_vote_message_token_previous_vote), 
						AppUtils.getVoteName(getPreferences(), getVote())
					);
		}
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(StringRes.change_vote_confirm, new VoteChangeConfirmListener(this));
        builder.setNegativeButton(StringRes.change_vote_cancel, new VoteChangeCancelListener(this));

        return builder.create();
	}
	
	public SharedPreferences getPreferences() {
		return preferences;
	}
	
	protected void setPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}
	
	public int getVote() {
		return selectedVote;
	}
	
	protected void setVote(int vote) {
		this.selectedVote = vote;
	}
	
	public String getNewVote() {
		return newVote;
	}
	
	public void setNewVote(String vote) {
		this.newVote = vote;
	}
	
	public boolean addVoteListener(VoteChangeListener listener) {
		return this.voteListeners.add(listener);
	}
	
	/**
	 * Called only by the two button listeners, so each tap delivers exactly one answer to every
	 * listener.
	 */
	void notifyVoteChanged(boolean changed) {
		for (int index = 0; index < voteListeners.size(); index++) {
			voteListeners.get(index).onVoteChanged(changed);
		}
	}
}
