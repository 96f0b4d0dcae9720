/*
 * Handles the quiet-time start picker. The chosen hour and minute are shown in the start
 * preference's summary, then stored in the activity's quietStartHour and quietStartMinute fields.
 */
package com.dradetia.core.activities;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class NotificationsStartTimeListener implements TimePickerDialog.OnTimeSetListener  {
	final NotificationsPreferencesActivity activity;
	
	NotificationsStartTimeListener(NotificationsPreferencesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.setTimeSummary(activity.quietStartPref, hourOfDay, minute);
		activity.quietStartHour = hourOfDay;
		activity.quietStartMinute = minute;
		
	}
}
