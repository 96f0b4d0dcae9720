/*
 * Positive-button handler for the password prompt: it reads the text field at tap time and passes
 * that text, which may be empty, to every password listener.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

class PasswordConfirmListener implements DialogInterface.OnClickListener {
	
	final PasswordDialog dialog;
	private final EditText input;
	PasswordConfirmListener(PasswordDialog dialog, EditText input) {
		this.dialog = dialog;
		this.input = input;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		this.dialog.notifyPasswordEntered(input.getText().toString());
	}
}
