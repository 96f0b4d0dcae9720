/*
 * Asks for a password for a named target and reports either the entry or a cancellation to the
 * registered listeners. newInstance sets the preferences and target. onCreateDialog builds the
 * message, title and hint from stored texts, falling back to resource defaults. The two button
 * listeners call notifyPasswordEntered or notifyCancelled, and a back press reaches
 * notifyCancelled through onCancel.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.core.AppResources.IdRes;
import com.dradetia.core.AppResources.LayoutRes;
import com.dradetia.core.AppResources.StringRes;

import java.util.ArrayList;
import java.util.List;

public class PasswordDialog extends DialogFragment {
	
	public static interface PasswordListener {
		public void onPasswordEntered(String password);
		public void onCancelled();
	}
	
	/**
	 * Source of the override texts. It must be set before onCreateDialog, which reads three keys
	 * from it.
	 */
	private SharedPreferences preferences;
	private String passwordTarget;
	/**
	 * Listeners are called in the order added. The list keeps duplicates, so a listener added
	 * twice is called twice.
	 */
	private List<PasswordListener> listeners = new ArrayList<PasswordListener>();
	
	public static PasswordDialog newInstance(SharedPreferences preferences, String passwordTarget) {
		PasswordDialog passDialog = new PasswordDialog();
		passDialog.setPreferences(preferences);
		passDialog.setTarget(passwordTarget);
		return passDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system (e.g. on rotation): the preferences, target and listeners given
		// by the caller are gone, so the dialog is withdrawn.
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Resources resources = getResources();
		String message = null;
		// An empty stored text means the resource format string is used, with the target as its
		// argument. Otherwise every occurrence of the pass_message_token string in the stored text
		// is replaced by the target.
		String enteredMessage = getPreferences().getString("EnterPasswordMessageText", "");
		if (TextUtils.isEmpty(enteredMessage)) {
			message = 
				String.format(
					resources.getString(StringRes.pass_message),
					getTarget()
					);
		}
		else {
			message = enteredMessage.replace(
								resources.getString(StringRes.pass_message_token), 
								getTarget()
							);
		}
		String title = null;
		// The title and the hint follow the same rule as the message: use the stored text if it is
		// non-empty, otherwise the resource string.
		String savedTitle = getPreferences().getString("EnterPasswordTitleText", "");
		if (TextUtils.isEmpty(savedTitle)) {
			title = resources.getString(StringRes.pass_title);
		}
		else {
			title = savedTitle;
		}
		String hint = null;
		String savedHint = getPreferences().getString("EnterPasswordHintText", "");
		if (TextUtils.isEmpty(savedHint)) {
			hint = resources.getString(StringRes.pass_hint);
		}
		else {
			hint = savedHint;
		}
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		// The layout is inflated without a parent; the alert places it through setView.
		RelativeLayout passLayout = (RelativeLayout)layoutInflater.inflate(LayoutRes.enter_password_dialog, null);
		EditText passText = (EditText)passLayout.findViewById(IdRes.pass_text_entry);
		passText.setHint(hint);
		TextView passTextView = (TextView)passLayout.findViewById(IdRes.pass_message_text);
		passTextView.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(passLayout);
        builder.setTitle(title);
        builder.setPositiveButton(
        			StringRes.pass_positive_button,
        			new PasswordConfirmListener(this, passText)
        		);
        builder.setNegativeButton(
        			StringRes.pass_negative_button, 
        			new PasswordCancelListener(this)
        		);
        
        AlertDialog dialog = builder.create();
        // Taps outside the dialog do nothing, so only the buttons or the back key can end the
        // prompt.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public void setPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public String getTarget() {
		return passwordTarget;
	}
	
	public void setTarget(String target) {
		this.passwordTarget = target;
	}
	
	/**
	 * Returns the result of List.add, which is always true for this ArrayList.
	 */
	public boolean addListener(PasswordListener listener) {
		return this.listeners.add(listener);
	}
	
	final void notifyPasswordEntered(String password) {
		for (int index = 0; index < listeners.size(); index++) {
			listeners.get(index).onPasswordEntered(password);
		}
	}
	
	final void notifyCancelled() {
		for (int index = 0; index < listeners.size(); index++) {
			listeners.get(index).onCancelled();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Back presses arrive here. Button taps dismiss without cancelling, so a tap on the cancel
		// button notifies only through PasswordCancelListener and does not notify here a second
		// time.
		this.notifyCancelled();
	}
	
}
