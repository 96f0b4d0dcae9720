/*
 * Shows a horizontal progress bar with a message. Both the message and the indeterminate flag
 * travel through the fragment arguments and are read back when the dialog is created.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
	
	private String message;
	private boolean indeterminate;
	
    /**
     * Create a new instance of DialogFragment, providing the message and
     * the indeterminate flag as arguments.
     */
    public static ProgressDialogFragment newInstance(String message, boolean indeterminate) {
    	ProgressDialogFragment f = new ProgressDialogFragment();
    	
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putBoolean("indeterminate", indeterminate);
		
		f.setArguments(args);
		return f;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		message = getArguments().getString("message");
		indeterminate = getArguments().getBoolean("indeterminate");
		
		ProgressDialog dialog = new ProgressDialog(getActivity());
    	// Horizontal style draws a bar; when indeterminate is true, the bar animates without
    	// showing a known amount of progress.
    	dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	dialog.setMessage(message);
    	dialog.setIndeterminate(indeterminate);
		return dialog;
	}
}
