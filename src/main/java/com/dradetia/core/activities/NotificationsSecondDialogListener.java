package com.dradetia.core.activities;

import android.preference.Preference;

class NotificationsSecondDialogListener implements Preference.OnPreferenceClickListener {
	final NotificationsPreferencesActivity activity;
	
	NotificationsSecondDialogListener(NotificationsPreferencesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Opens managed dialog id 1; returning true marks the click handled.
		activity.showDialog(1);
		return true;
	}
}
