/*
 * When the dialog is cancelled, clears the selected instance in preferences and only then calls
 * restartWithDefaultSkin, so the restart sees no selection.
 */
package com.dradetia.core.activities;

import android.content.DialogInterface;

import com.dradetia.core.models.Instance;

class MainCancelListener implements DialogInterface.OnCancelListener {
	final MainActivity activity;

	MainCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Instance.clearSelection(activity.getPrefs());
		activity.restartWithDefaultSkin();
	}
}
