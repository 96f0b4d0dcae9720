package com.dradetia.core.fragments.dialogs;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Calls the prompt's number. Where the call cannot be placed directly (no telephony, or the call
 * permission is not granted), the number is handed to the dialer instead.
 */
class DialCallListener implements DialogInterface.OnClickListener {
	
	final DialPromptDialog fragment;
	DialCallListener(DialPromptDialog fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		Uri number = Uri.parse("tel:" + fragment.phoneNumber);
		try {
			fragment.getActivity().startActivity(new Intent(Intent.ACTION_CALL, number));
		} catch (ActivityNotFoundException e) {
			fragment.getActivity().startActivity(new Intent(Intent.ACTION_DIAL, number));
		} catch (SecurityException e) {
			fragment.getActivity().startActivity(new Intent(Intent.ACTION_DIAL, number));
		}
	}
}
