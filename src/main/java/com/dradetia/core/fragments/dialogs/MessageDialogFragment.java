/*
 * Shows a one-button message dialog whose title, message and button text come either from string
 * resource ids or from plain strings. Factory methods store the choice in the fragment arguments,
 * and onCreateDialog reads them back each time the dialog is built. Each id key is used when
 * present and nonzero; otherwise the matching string key is used. The dismissActivity flag is
 * copied to a field that MessageClickListener reads to decide whether the button finishes the
 * activity.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {

	private String title;
	private String message;
	private String positiveText;
	
	private int titleId, messageId, positiveId;
	/**
	 * Package-visible so MessageClickListener can read it; it is set in onCreateDialog before the
	 * listener is attached.
	 */
	boolean dismissActivity;
	
	public static MessageDialogFragment newInstanceFromIds(int messageId, int positiveId) {
		// A null title id leaves out the titleID key, so the dialog is built with no title.
		return newInstanceWithOptionalTitle(null, messageId, positiveId, false);
	}
	
	public static MessageDialogFragment newInstanceWithOptionalTitle(Integer titleId, int messageId, int positiveId, boolean dismissActivity) {
		MessageDialogFragment df = new MessageDialogFragment();

	    Bundle args = new Bundle();
	    // Skipped for null, so onCreateDialog reads 0 and falls back to the title string, which is
	    // also absent.
	    if( titleId != null ) {
    		args.putInt("titleID", titleId);
	    }
	    args.putInt("messageID", messageId);
	    args.putInt("positiveID", positiveId);
	    args.putBoolean("dismissActivity", dismissActivity);
	    df.setArguments(args);
	    
	    return df;
	}
	
	public static MessageDialogFragment newInstance(String message, String positive) {
		return newInstanceWithTitle(null, message, positive, false);
	}
	
	public static MessageDialogFragment newInstanceDismissable(String message, String positive, boolean dismissActivity) {
		return newInstanceWithTitle(null, message, positive, dismissActivity);
	}
	
	public static MessageDialogFragment newInstanceWithTitle(String title, String message, String positive, boolean dismissActivity) {
		
	    MessageDialogFragment df = new MessageDialogFragment();

	    Bundle args = new Bundle();
	    // No id keys are stored, so getInt returns 0 for each of them and onCreateDialog uses
	    // these strings; a null title means no title is shown.
	    args.putString("title", title);
	    args.putString("message", message);
	    args.putString("positive", positive);
	    args.putBoolean("dismissActivity", dismissActivity);
	    df.setArguments(args);

	    return df;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	Resources resources = getActivity().getResources();
    	
    	titleId = this.getArguments().getInt("titleID");
    	
    	// Zero marks an absent id, because getInt returns 0 for a missing key; a real resource id
    	// of 0 therefore cannot be used.
    	if( titleId == 0  ) {
        	title = this.getArguments().getString("title");
    	}
    	else {
    		title = resources.getString(titleId);
    	}

    	messageId = this.getArguments().getInt("messageID");
    	
    	if( messageId == 0  ) {
        	message = this.getArguments().getString("message");
    	}
    	else {
    		message = resources.getString(messageId);
    	}
    	
    	positiveId = this.getArguments().getInt("positiveID");
    	
    	if( positiveId == 0  ) {
        	positiveText = this.getArguments().getString("positive");
    	}
    	else {
    		positiveText = resources.getString(positiveId);
    	}
    	
    	dismissActivity = this.getArguments().getBoolean("dismissActivity");
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        // The title is the only optional part; the message and button text are set even when null.
        if( title != null ) {
        	builder.setTitle(title);
        }
        
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new MessageClickListener(this));

        return builder.create();
    }
}
