/*
 * Button handler that opens the url field of AppUpdateDialogFragment in that fragment's activity.
 * The field is read at tap time, so any value set after the dialog is built still applies.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

import com.dradetia.core.helpers.AppUtils;

class SyncStartListener implements DialogInterface.OnClickListener {
	final AppUpdateDialogFragment syncDialog;

	SyncStartListener(AppUpdateDialogFragment syncDialog) {
		this.syncDialog = syncDialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
        AppUtils.openUrl(syncDialog.getActivity(), syncDialog.url);
	}
}
