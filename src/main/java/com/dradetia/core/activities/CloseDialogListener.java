/*
 * Dialog button handler that only cancels the dialog it is attached to, holding a reference to the
 * item activity that created it.
 */
package com.dradetia.core.activities;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {

	final ScavengerItemActivity activity;
	
	CloseDialogListener(ScavengerItemActivity scavengerItemActivity) {
		activity = scavengerItemActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
	
}
