/*
 * Asks the user whether to turn on push messaging, naming the app in the prompt. The skin name
 * passed to newInstance is used in onCreateDialog to load the AppPreferences that
 * PushMessagingEnableListener later reads for its Airship settings.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.core.AppResources;
import com.dradetia.core.helpers.AppPreferences;

public class PushMessagingDialogFragment extends DialogFragment {
	
	/**
	 * Set only in onCreateDialog; the enable listener reads it when the button is clicked, which
	 * happens after the dialog is built.
	 */
	protected AppPreferences skin;
	
	/**
     * Create a new instance of DialogFragment, providing the skin name
     * as an argument
     */
    public static PushMessagingDialogFragment newInstance(String skin) {
		PushMessagingDialogFragment f = new PushMessagingDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("skin", skin);
		
		f.setArguments(args);
		return f;
	}
    
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String skinName = getArguments().getString("skin");	
		skin = AppPreferences.getInstance(getActivity(), skinName);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The message resource is a format string whose placeholder is filled with the app name.
		builder.setMessage(String.format(getString(AppResources.StringRes.push_messaging_dialog_message), getString(AppResources.StringRes.app_name)))
			   .setCancelable(false)
			   .setPositiveButton(AppResources.StringRes.push_messaging_dialog_positive, new PushMessagingEnableListener(this))
			   .setNegativeButton(AppResources.StringRes.push_messaging_dialog_negative, new PushMessagingCancelListener(this));
		return builder.create();
	}
}
