/*
 * Handles dialog results for reminder and calendar alerts. When the user confirms, it turns off
 * the matching alert preference and then schedules the reminder or calendar alert. Each preference
 * change is committed at once through an editor from the AppPreferences given at construction.
 */
package com.dradetia.core.alerts;

import android.content.Context;
import android.view.View;

import com.dradetia.core.activities.callbacks.DialogCallback;
import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.CalendarAlertScheduler;

public class AlertActionHandler implements DialogCallback {

	private Context context;
	private AppPreferences preferences;
	
	public AlertActionHandler(Context context, AppPreferences preferences) {
		super();
		this.context       = context;
		this.preferences   = preferences;
	}
	
	@Override
	public void onSelectedIndex(int index) {
	}

	@Override
	public void onRatingChanged(long startMillis, long endMillis,
			boolean confirmed) {
		
		// confirmed only decides whether the reminders alert is switched off; the reminder is
		// scheduled either way.
		if( confirmed ) {
			AppPreferences.PreferencesEditor editor = getPreferences().edit();
			editor.putBoolean("alerts_reminders", false);
			editor.commit();
		}
		// Default reminder time when none is set
		AppUtils.scheduleReminder(startMillis, endMillis, getPreferences().getInt("CustomReminderTime", 15));
	}

	@Override
	public void onItemSelected(int position) {
	
	}

	@Override
	public void onEventSaved(long eventId, long startMillis, long endMillis, String title,
			String location, String description, boolean confirmed) {
		
		// As with ratings, confirmation only clears alerts_calendar; the calendar alert is
		// scheduled regardless, with the given title, location and description.
		if( confirmed ) {
			AppPreferences.PreferencesEditor editor = getPreferences().edit();
			editor.putBoolean("alerts_calendar", false);
			editor.commit();
		}
		CalendarAlertScheduler.getInstance(context).schedule(startMillis, endMillis, title, location, description);
	}

	@Override
	public void onDialogPositiveSelected(View contentView) {
	}

	@Override
	public void onDialogNegativeSelected(View contentView) {
	}

	@Override
	public void onConfirm() {
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onToggle(boolean isChecked) {
		// At most one flag is cleared: reminders wins when both options pass isEnabled with 2, and
		// commit runs even if neither flag was written.
		if( isChecked ) {
			AppPreferences.PreferencesEditor editor = getPreferences().edit();
			if( AppPreferences.isEnabled(2, ListOptions.RemindersEnabled) ) {
				editor.putBoolean("alerts_reminders", false);
			}
			else if( AppPreferences.isEnabled(2, ListOptions.CalendarItemsEnabled) ) {
				editor.putBoolean("alerts_calendar", false);
			}
			editor.commit();
		}
	}

	private AppPreferences getPreferences() {
		return preferences;
	}
}
