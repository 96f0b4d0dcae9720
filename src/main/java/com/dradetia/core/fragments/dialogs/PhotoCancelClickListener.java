/*
 * Finishes the whole host activity when the photo dialog's negative button is clicked, rather than
 * only dismissing the dialog.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class PhotoCancelClickListener implements DialogInterface.OnClickListener {
	
	final PhotoDialogFragment fragment;
	
	PhotoCancelClickListener(PhotoDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.getActivity().finish();
	}
}
