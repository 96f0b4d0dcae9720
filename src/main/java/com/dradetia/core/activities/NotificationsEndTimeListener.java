/*
 * Handles the quiet-time end picker. The chosen hour and minute are shown in the end preference's
 * summary, then stored in the activity's quietEndHour and quietEndMinute fields.
 */
package com.dradetia.core.activities;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class NotificationsEndTimeListener implements TimePickerDialog.OnTimeSetListener {
	final NotificationsPreferencesActivity activity;
	
	NotificationsEndTimeListener(NotificationsPreferencesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.setTimeSummary(activity.quietEndPref, hourOfDay, minute);
		activity.quietEndHour = hourOfDay;
		activity.quietEndMinute = minute;
	}
}
