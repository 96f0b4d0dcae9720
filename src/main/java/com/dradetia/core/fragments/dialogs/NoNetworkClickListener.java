/*
 * Cancels the dialog when its positive button is clicked, leaving the host activity running.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

/*
* 
* On click listener for the no connection dialog
*/
class NoNetworkClickListener implements DialogInterface.OnClickListener {
	
	final NoNetworkDialogFragment fragment;
	
	NoNetworkClickListener(NoNetworkDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		dialog.cancel();
	}
}
