/*
 * When the notifications preference is switched off, also unchecks the sound, vibrate and
 * quiet-time options. Switching it on leaves them as they are.
 */
package com.dradetia.core.activities;

import android.preference.Preference;

class NotificationsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final NotificationsPreferencesActivity activity;
	
	NotificationsPreferenceChangeListener(NotificationsPreferencesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
        //if false uncheck the dependent options
        final boolean bool = (Boolean) newValue;
        if(!bool) {
        	activity.soundEnabledPref.setChecked(false);
        	activity.vibrateEnabledPref.setChecked(false);
        	activity.quietTimeEnabledPref.setChecked(false);
        }
        // Returning true lets the preference store the new value.
        return true;
	}
}
