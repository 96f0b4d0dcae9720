/*
 * Builds a two-button confirmation dialog whose title, message and button labels come from the
 * fragment arguments, and reports the choice through a DialogCallback. newInstance stores the four
 * strings, and onCreateDialog resolves each text. It then attaches listeners that hold this
 * fragment and read its listener field when clicked, so setListener has to be called before a
 * button is pressed.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.core.activities.callbacks.DialogCallback;

public class ConfirmDialogFragment extends DialogFragment {
	private String title, message, positive, negative;
	private int titleId, messageId, positiveId, negativeId;
	
	DialogCallback listener;
	
    /**
     * Create a new instance of DialogFragment, providing the title, message
     * and button labels as arguments.
     */
    public static ConfirmDialogFragment newInstance(String title, String message, String positive, String negative) {
    	ConfirmDialogFragment f = new ConfirmDialogFragment();
    	
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		
		f.setArguments(args);
		return f;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Resources res = getActivity().getResources();
    	    
    	// Each text comes from a string resource when an id is stored under its ...ID key, and
    	// from the plain string otherwise. newInstance stores no ids, so getInt returns 0 and the
    	// string is used.
    	titleId = getArguments().getInt("titleID");
    	
		if (titleId == 0) {
			title = getArguments().getString("title");
		} else {
			title = res.getString(titleId);
		}
		
		messageId = getArguments().getInt("messageID");
    	
		if (messageId == 0) {
			message = getArguments().getString("message");
		} else {
			message = res.getString(messageId);
		}
    	
		positiveId = getArguments().getInt("positiveID");
    	
		if (positiveId == 0) {
			positive = getArguments().getString("positive");
		} else {
			positive = res.getString(positiveId);
		}
    	
    	negativeId = getArguments().getInt("negativeID");
    	
		if (negativeId == 0) {
			negative = getArguments().getString("negative");
		} else {
			negative = res.getString(negativeId);
		}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
		// Set up the dialog
		if(title != null) {
			builder.setTitle(title);
		}
		
		builder.setMessage(message);
		builder.setPositiveButton(positive, new ConfirmDialogPositiveListener(this));
		builder.setNegativeButton(negative, new ConfirmDialogNegativeListener(this));
	    
	    return builder.create();
    }
    
    public void setListener(DialogCallback listener) {
    	this.listener = listener;
    }
}
