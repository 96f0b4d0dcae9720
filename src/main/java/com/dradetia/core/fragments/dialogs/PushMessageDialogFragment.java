/*
 * Displays a pushed message in a dialog with a single acknowledging button, which is handled by
 * PushMessageDialogListener.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.core.AppResources;

public class PushMessageDialogFragment extends DialogFragment {
	
	private String message;
	
    /**
     * Create a new instance of DialogFragment, providing the message
     * as an argument.
     */
    public static PushMessageDialogFragment newInstance(String message) {
		PushMessageDialogFragment f = new PushMessageDialogFragment();
		
		Bundle args = new Bundle();
    	args.putString("message", message);
    	
    	f.setArguments(args);
    	return f;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	message = getArguments().getString("message");
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Because the dialog is not cancelable, back presses and outside touches are ignored, so
		// the user closes it with its one button.
		builder.setMessage(message)
			   .setCancelable(false)
			   .setPositiveButton(AppResources.StringRes.push_message_dialog_positive, new PushMessageDialogListener(this));
		return builder.create();
    }
}
