/*
 * Opens SettingsActivity from the owning fragment's activity, passing a page-title extra and an
 * empty skin extra.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.dradetia.core.activities.SettingsActivity;

class SocialConnectPositiveListener implements DialogInterface.OnClickListener {
	
	final SocialConnectDialogFragment owner;

	SocialConnectPositiveListener(SocialConnectDialogFragment dialog) {
		owner = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent configIntent = new Intent(owner.getActivity(), SettingsActivity.class);
		configIntent.putExtra("com.dradetia.pagetitle", "Settings");
		configIntent.putExtra("com.dradetia.core.skin", "");
		// Started through the fragment, so the launch goes through its host activity.
		owner.startActivity(configIntent);
	}
}
