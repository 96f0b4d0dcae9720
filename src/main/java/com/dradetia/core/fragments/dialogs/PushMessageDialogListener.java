package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

/**
 * The push message's only button: closes the dialog and the screen that was opened just to show
 * the message (NotificationsActivity).
 */
class PushMessageDialogListener implements DialogInterface.OnClickListener {

	final PushMessageDialogFragment fragment;

	PushMessageDialogListener(PushMessageDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.getActivity().finish();
	}
}
