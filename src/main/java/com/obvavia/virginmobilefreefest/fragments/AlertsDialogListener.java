/*
 * Reacts to alert dialog callbacks for a DataDetailFragment, and only three of them do anything.
 * Turning alerts on clears one stored alert flag. A chosen reminder time schedules a reminder, and
 * a saved event schedules a calendar alert. Flags are written through an editor from the
 * fragment's preferences and committed before any scheduling call.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

import com.dradetia.core.activities.callbacks.DialogCallback;
import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.CalendarAlertScheduler;

class AlertsDialogListener implements DialogCallback {

    final DataDetailFragment fragment;

    AlertsDialogListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogPositiveSelected(View view) {

    }

    @Override
    public void onDialogNegativeSelected(View view) {

    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onToggle(boolean enabled) {
        if (enabled) {
            final AppPreferences.PreferencesEditor prefs = fragment.getPrefs().edit();
            final String keyPrefix = fragment.keyPrefix;
            // Only one flag is cleared per toggle: when both list options are enabled for this
            // prefix, "alerts_reminders" is cleared and "alerts_calendar" is left as it is.
            if (AppPreferences.isEnabled(keyPrefix, ListOptions.RemindersEnabled)) {
                prefs.putBoolean("alerts_reminders", false);
            } else if (AppPreferences.isEnabled(keyPrefix, ListOptions.CalendarItemsEnabled)) {
                prefs.putBoolean("alerts_calendar", false);
            }
            prefs.commit();
        }
    }

    @Override
    public void onItemSelected(int selectedIndex) {

    }

    @Override
    public void onRatingChanged(long time, long eventId, boolean customTimeSelected) {
        // A custom time turns off the "alerts_reminders" flag, but the reminder below is scheduled
        // in both cases.
        if (customTimeSelected) {
            final AppPreferences.PreferencesEditor prefs = fragment.getPrefs().edit();
            prefs.putBoolean("alerts_reminders", false);
            prefs.commit();
        }
        // The value passed to the scheduler is the stored CustomReminderTime, or 15 when that key
        // has never been written.
        final int defaultReminderTimeMinutes = fragment.getPrefs().getInt("CustomReminderTime", 15);
        AppUtils.scheduleReminder(time, eventId, defaultReminderTimeMinutes);
    }

    @Override
    public void onEventSaved(long eventId, long startTime, long endTime, String title, String address,
                             String description, boolean customTimeSelected) {
        // Works like onRatingChanged but for calendar alerts: a custom time clears
        // "alerts_calendar", and the alert is scheduled either way.
        if (customTimeSelected) {
            final AppPreferences.PreferencesEditor prefs = fragment.getPrefs().edit();
            prefs.putBoolean("alerts_calendar", false);
            prefs.commit();
        }
        CalendarAlertScheduler.getInstance(fragment.getActivity()).schedule(startTime, endTime, title,
                address, description);
    }

    @Override
    public void onSelectedIndex(int selectedIndex) {

    }
}
