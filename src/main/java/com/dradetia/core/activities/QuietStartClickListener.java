/*
 * Opens the activity's dialog with id 0 when this preference is clicked, and returns true to mark
 * the click as handled. QuietEndClickListener uses id 1.
 */
package com.dradetia.core.activities;

import android.preference.Preference;

class QuietStartClickListener implements Preference.OnPreferenceClickListener {
	final NotificationsPreferencesActivity activity;
	
	QuietStartClickListener(NotificationsPreferencesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.showDialog(0);
		return true;
	}
}
