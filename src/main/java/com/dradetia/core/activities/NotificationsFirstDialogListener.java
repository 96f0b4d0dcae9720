package com.dradetia.core.activities;

import android.preference.Preference;

class NotificationsFirstDialogListener implements Preference.OnPreferenceClickListener {
	final NotificationsPreferencesActivity activity;
	
	NotificationsFirstDialogListener(NotificationsPreferencesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Opens managed dialog id 0; returning true marks the click handled.
		activity.showDialog(0);
		return true;
	}
}
