/*
 * Shows an update prompt built from a URL and a message passed in through the fragment arguments.
 * newInstance stores both in a Bundle, and onCreateDialog reads them back when the dialog is
 * built. It then chooses the buttons by whether the URL is empty.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.core.AppResources;
import com.dradetia.core.helpers.StringUtils;

public class AppUpdateDialogFragment extends DialogFragment {
	
	private String message;
	
	String url;
	
    /**
     * Create a new instance of DialogFragment, providing the URL and message
     * as arguments.
     */
    public static AppUpdateDialogFragment newInstance(String url, String message) {
    	AppUpdateDialogFragment f = new AppUpdateDialogFragment();
    	
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("message", message);
		
		f.setArguments(args);
		return f;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		url = getArguments().getString("url");
		message = getArguments().getString("message");
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        			
		// Set up the dialog
		builder.setMessage(message);	
		
		// With a URL there are two buttons, and each listener receives this fragment. Without one,
		// a single button with the alternate label is offered instead.
		if(!StringUtils.isEmpty(url)) {
			builder.setPositiveButton(AppResources.StringRes.app_update_dialog_positive, new SyncStartListener(this))
				   .setNegativeButton(AppResources.StringRes.app_update_dialog_negative, new DialogCancelListener(this));			
		} else {
			builder.setPositiveButton(AppResources.StringRes.app_update_dialog_positive_alt, new DialogCancelListenerAlt(this));
		}
		
		return builder.create();
    }    
}
