/*
 * Applies results from reminder and calendar dialogs for a DataDetailFragment by editing
 * preferences and scheduling alerts. onToggle switches off one alert preference, onRatingChanged
 * schedules a reminder and onEventSaved schedules a calendar alert. The remaining callbacks do
 * nothing.
 */
package com.dradetia.core.fragments;

import android.view.View;

import com.dradetia.core.activities.callbacks.DialogCallback;
import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.CalendarAlertScheduler;

class ReminderOptionsListener implements DialogCallback {
    final DataDetailFragment fragment;

    @Override
    public void onToggle(boolean enabled) {
        if (enabled) {
            AppPreferences.PreferencesEditor editor = fragment.getPrefs().edit();

            // Reminders are checked first, so when both options are enabled for keyPrefix only
            // alerts_reminders is cleared; with neither enabled, the commit writes no change.
            if (AppPreferences.isEnabled(fragment.keyPrefix, ListOptions.RemindersEnabled)) {
                editor.putBoolean("alerts_reminders", false);
            } else if (AppPreferences.isEnabled(fragment.keyPrefix, ListOptions.CalendarItemsEnabled)) {
                editor.putBoolean("alerts_calendar", false);
            }

            editor.commit();
        }
    }

    @Override
    public void onRatingChanged(long time, long timespan, boolean celebratory) {
        if (celebratory) {
            AppPreferences.PreferencesEditor editor = fragment.getPrefs().edit();
            editor.putBoolean("alerts_reminders", false);
            editor.commit();
        }

        // The reminder is scheduled whether or not celebratory is set, using the offset stored as
        // CustomReminderTime, or 15 when none is stored.
        AppUtils.scheduleReminder(time, timespan, fragment.getPrefs().getInt("CustomReminderTime", 15));
    }

    @Override
    public void onEventSaved(long id, long time, long end, String summary, String location, String description, boolean trigger) {
        // The calendar alert is scheduled on every save; trigger only decides whether
        // alerts_calendar is switched off first.
        if (trigger) {
            AppPreferences.PreferencesEditor editor = fragment.getPrefs().edit();
            editor.putBoolean("alerts_calendar", false);
            editor.commit();
        }

        CalendarAlertScheduler.getInstance(fragment.getActivity()).schedule(time, end, summary, location, description);
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onDialogPositiveSelected(View dialog) {
    }

    @Override
    public void onDialogNegativeSelected(View dialog) {
    }

    @Override
    public void onSelectedIndex(int index) {
    }

    @Override
    public void onItemSelected(int selected) {
    }

    ReminderOptionsListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
