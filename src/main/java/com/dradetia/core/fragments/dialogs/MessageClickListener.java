/*
 * Handles the message dialog's button: it finishes the whole host activity when the fragment's
 * dismissActivity flag is set, and otherwise only cancels the dialog.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class MessageClickListener implements DialogInterface.OnClickListener {
	
	final MessageDialogFragment fragment;
	
	MessageClickListener(MessageDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	if( fragment.dismissActivity ) {
    		fragment.getActivity().finish();
    	}
    	else {
    		dialog.cancel();
    	}
	}
}
