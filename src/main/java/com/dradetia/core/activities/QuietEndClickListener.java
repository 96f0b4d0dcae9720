/*
 * Opens the activity's dialog with id 1 when this preference is clicked, and returns true to mark
 * the click as handled. QuietStartClickListener uses id 0.
 */
package com.dradetia.core.activities;

import android.preference.Preference;

class QuietEndClickListener implements Preference.OnPreferenceClickListener {
	final NotificationsPreferencesActivity activity;
	
	QuietEndClickListener(NotificationsPreferencesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.showDialog(1);
		return true;
	}
}
