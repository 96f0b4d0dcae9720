/*
 * Prompts the user to connect a social account, picking the message and button texts by an integer
 * type passed to newInstance. The positive listener opens settings, and the negative listener only
 * cancels.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.core.AppResources;

public class SocialConnectDialogFragment extends DialogFragment {
	
	/**
	 * Resource ids filled by the switch in onCreateDialog and then passed straight to the builder.
	 */
	private int messageId, positiveId, negativeId;
	
	/**
     * Create a new instance of DialogFragment, providing the login type
     * as an argument
     */
    public static SocialConnectDialogFragment newInstance(int type) {
		SocialConnectDialogFragment f = new SocialConnectDialogFragment();
		
		Bundle args = new Bundle();
		args.putInt("type", type);
		
		f.setArguments(args);
		return f;
	}
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// The type read back from the arguments selects one set of three string resource ids.
    	// Types 0, 1 and 2 each map to their own message, positive and negative texts.
    	int type = getArguments().getInt("type");

    	switch(type) {
    	// Facebook
    	case 0:
    		messageId = AppResources.StringRes.facebook_connect_dialog_message;
    		positiveId = AppResources.StringRes.facebook_connect_dialog_positive;
    		negativeId = AppResources.StringRes.facebook_connect_dialog_negative;    		
    		break;
    		
    	// Twitter
    	case 1:    		    		
    		messageId = AppResources.StringRes.twitter_connect_dialog_message;
    		positiveId = AppResources.StringRes.twitter_connect_dialog_positive;
    		negativeId = AppResources.StringRes.twitter_connect_dialog_negative;    		
    		break;
    		
    	// GroupMe
    	case 2:
    		messageId = AppResources.StringRes.groupme_connect_dialog_message;
    		positiveId = AppResources.StringRes.groupme_connect_dialog_positive;
    		negativeId = AppResources.StringRes.groupme_connect_dialog_negative;    		
    		break;
    	}
    	
        // Use the Builder class for convenient dialog construction
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
        						.setMessage(messageId)
        						.setPositiveButton(positiveId, new SocialConnectPositiveListener(this))
        						.setNegativeButton(negativeId, new SocialConnectNegativeListener(this))
        						.create();

        // Create the AlertDialog object and return it
        return dialog;
    }
}
