/*
 * Shows a login form in an alert and hands the form view to a DialogCallback when either button is
 * tapped. onCreateDialog inflates the login layout and builds the alert around it.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradetia.core.AppResources.IdRes;
import com.dradetia.core.AppResources.LayoutRes;
import com.dradetia.core.AppResources.StringRes;
import com.dradetia.core.activities.callbacks.DialogCallback;

/**
 * A login form whose buttons pass the inflated login view to callback. The callback must be
 * set with setListener before either button is tapped, since the listeners call it directly.
 */
public class WebSyncDialog extends DialogFragment {

	/**
	 * Package-visible so the button listeners can read it when a button is tapped; a later
	 * setListener call replaces it.
	 */
	DialogCallback callback;

	public static WebSyncDialog newInstance() {
		return new WebSyncDialog();
	}

	public void setListener(DialogCallback listener) {
		this.callback = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loginView = 
				inflater.inflate(
					LayoutRes.login_dialog, 
					(ViewGroup)activity.findViewById(IdRes.layout_root)
				);

		// The same view goes to setView and to both listeners, so each callback method receives
		// the form the user typed into.
		return
			new AlertDialog.Builder(getActivity())
				.setTitle(StringRes.web_sync_dialog_title)
				.setPositiveButton(
					StringRes.web_sync_dialog_positive,
					new WebSyncPositiveListener(this, loginView)
					)
				.setNegativeButton(
					StringRes.web_sync_dialog_negative,
					new WebSyncNegativeListener(this, loginView)
					)
				.setView(loginView)
				.create();
	}
}
