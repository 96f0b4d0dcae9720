/*
 * Shows a yes/no prompt asking whether to call a given number. newInstance stores the number in
 * the fragment arguments. onCreateDialog reads it back and builds an alert whose positive button
 * goes to DialCallListener and whose negative button cancels.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.core.AppResources.StringRes;

public class DialPromptDialog extends DialogFragment {
	
	String phoneNumber;

	public static DialPromptDialog newInstance(String phoneNumber) {
		DialPromptDialog dialPromptDialog = new DialPromptDialog();
		Bundle savedInstance = new Bundle();
		// The number goes in the arguments bundle rather than a field, because the framework
		// restores arguments when it recreates the fragment.
		savedInstance.putString("phoneNumber", phoneNumber);
		dialPromptDialog.setArguments(savedInstance);
		return dialPromptDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		phoneNumber = getArguments().getString("phoneNumber");
		return
			new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.sym_action_call)
				.setTitle(StringRes.dial_dialog_title)
				.setMessage(String.format("Would you like to call %1$s?", phoneNumber))
				.setPositiveButton(
					StringRes.dial_dialog_positive,
					new DialCallListener(this)
					)
				.setNegativeButton(
					StringRes.dial_dialog_negative,
					new DialCancelListener(this)
				)
				.create();
	}
}
