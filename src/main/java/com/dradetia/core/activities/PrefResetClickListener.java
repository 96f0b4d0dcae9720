/*
 * Resets local data from the hidden preferences screen. It deletes the app database, then sets
 * both stored database version numbers to 0 and commits them together.
 */
package com.dradetia.core.activities;

import android.preference.Preference;

import com.dradetia.core.database.DatabaseHelper;
import com.dradetia.core.helpers.AppPreferences;

class PrefResetClickListener implements Preference.OnPreferenceClickListener {
	final SecretPreferencesActivity activity;

	PrefResetClickListener(SecretPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// reset db
		final DatabaseHelper db = new DatabaseHelper(activity, AppPreferences.getDatabaseName(activity));
		db.deleteDatabase();
		final AppPreferences.PreferencesEditor prefsEditor = activity.getPrefs().edit();
		prefsEditor.putInt("DynamicDBVersion", 0);
		prefsEditor.putInt("StaticDBVersion", 0);
		prefsEditor.commit();
		// Returning true marks the click as handled.
		return true;
	}
}
