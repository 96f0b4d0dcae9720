/*
 * Dialog button handler that cancels its dialog and then opens the register screen with the page
 * title "Register" and a register type extra.
 */
package com.dradetia.core.activities;

import android.content.DialogInterface;
import android.content.Intent;

class RegisterDialogListener implements DialogInterface.OnClickListener {

	final ScavengerItemActivity activity;
	
	RegisterDialogListener(ScavengerItemActivity scavengerItemActivity) {
		activity = scavengerItemActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent();
        // The class name is built by inserting ScavengerRegisterActivity into the activity's class
        // name pattern and is resolved within this app's package.
        intent.setClassName(activity.getPackageName(), String.format(activity.getActivityClassPattern(), "ScavengerRegisterActivity"));
        intent.putExtra("com.dradetia.pagetitle", "Register");
        intent.putExtra("com.dradetia.register_type", 1);
        activity.startActivity(intent);
    }
	
}
