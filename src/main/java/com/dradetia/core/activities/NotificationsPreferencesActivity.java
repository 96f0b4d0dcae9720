/*
 * Settings screen that mirrors the push library's preferences into checkbox and time preferences
 * and writes them back. onCreate loads the XML preferences, gets the push preferences object and
 * wires dependencies: sound, vibrate and quiet time follow push_enabled, and the quiet start and
 * end follow quiet_time_enabled. onStart copies the library's state into the views and onStop
 * copies the views back. Between those calls the quiet hour and minute fields are shared with the
 * time picker dialogs and with listeners built around this activity.
 */
package com.dradetia.core.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.format.DateFormat;

import com.dradetia.core.AppResources;
import com.dradetia.core.helpers.AppPreferences;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.Calendar;
import java.util.Date;

public class NotificationsPreferencesActivity extends TrackedPreferenceActivity {
    
    private PushPreferences pushManager;
    
    private boolean use24HourFormat;
    
    private CheckBoxPreference pushEnabledPref;
    
    CheckBoxPreference soundEnabledPref;
    
    CheckBoxPreference vibrateEnabledPref;
    
    CheckBoxPreference quietTimeEnabledPref;
    
    Preference quietStartPref;
    
    Preference quietEndPref;
    
    private Preference apidPref;
    
    /**
     * Quiet-time start and end, hour 0–23 and minute 0–59. They stay 0 until onStart reads an
     * interval, they seed the time pickers, and onStop saves them.
     */
    int quietStartHour;
    
    int quietStartMinute;
    
    int quietEndHour;
    
    int quietEndMinute;
    
    /**
     * Passed to the pickers made in onCreateDialog: startTimeListener for id 0, endTimeListener
     * for id 1.
     */
    private TimePickerDialog.OnTimeSetListener startTimeListener = new NotificationsStartTimeListener(this);
    
    private TimePickerDialog.OnTimeSetListener endTimeListener = new NotificationsEndTimeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setPrefs(AppPreferences.getInstance(getApplicationContext()));
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(AppResources.XmlRes.notifications_preferences);

        use24HourFormat = DateFormat.is24HourFormat(this);

        // If PushManager.shared() throws ExceptionInInitializerError, pushManager stays null. onStart and onStop
        // then skip every push read and write.
        try {
            if (PushManager.shared() != null) {
                this.pushManager = PushManager.shared().getPreferences();
            }
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }

        pushEnabledPref = (CheckBoxPreference) findPreference("push_enabled");
        soundEnabledPref = (CheckBoxPreference) findPreference("sound_enabled");
        vibrateEnabledPref = (CheckBoxPreference) findPreference("vibrate_enabled");
        quietTimeEnabledPref = (CheckBoxPreference) findPreference("quiet_time_enabled");
        quietStartPref = findPreference("quiet_time_start");
        quietEndPref = findPreference("quiet_time_end");
        apidPref = findPreference("apid");

        // With false, each dependent is disabled while its parent checkbox is unchecked:
        // unchecking push greys out sound, vibrate and quiet time, and unchecking quiet time greys
        // out its start and end.
        pushEnabledPref.setDisableDependentsState(false);
        soundEnabledPref.setDependency("push_enabled");
        vibrateEnabledPref.setDependency("push_enabled");
        quietTimeEnabledPref.setDependency("push_enabled");
        quietTimeEnabledPref.setDisableDependentsState(false);
        quietStartPref.setDependency("quiet_time_enabled");
        quietEndPref.setDependency("quiet_time_enabled");

        pushEnabledPref.setOnPreferenceChangeListener(new NotificationsPreferenceChangeListener(this));
        quietStartPref.setOnPreferenceClickListener(new QuietStartClickListener(this));
        quietEndPref.setOnPreferenceClickListener(new QuietEndClickListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();

        if (pushManager != null) {
            boolean pushEnabled = pushManager.isPushEnabled();
            pushEnabledPref.setChecked(pushEnabled);

            // With push off, only the push checkbox and the push id summary are refreshed; the
            // other checkboxes keep whatever state they already had.
            if (pushEnabled) {
                // Update state of push based preference views
                soundEnabledPref.setChecked(pushManager.isSoundEnabled());
                vibrateEnabledPref.setChecked(pushManager.isVibrateEnabled());

                boolean quietEnabled = pushManager.isQuietTimeEnabled();
                quietTimeEnabledPref.setChecked(quietEnabled);

                // Index 0 is the start and index 1 the end; a null interval leaves the fields and
                // both summaries as they were.
                Date[] times = pushManager.getQuietTimeInterval();
                if (times != null) {
                    quietStartHour = times[0].getHours();
                    quietStartMinute = times[0].getMinutes();
                    setTimeSummary(quietStartPref, quietStartHour, quietStartMinute);

                    quietEndHour = times[1].getHours();
                    quietEndMinute = times[1].getMinutes();
                    setTimeSummary(quietEndPref, quietEndHour, quietEndMinute);
                }
            }

            apidPref.setSummary(pushManager.getPushId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (pushManager != null) {
            // Every stop writes all settings from the views, changed or not, including the sound,
            // vibrate and quiet-time values while push is unchecked.
            boolean pushEnabled = pushEnabledPref.isChecked();
            boolean quietEnabled = quietTimeEnabledPref.isChecked();

            // Set push enabled
            if (pushEnabled) {
                PushManager.enablePush();
            } else {
                PushManager.disablePush();
            }

            pushManager.setSoundEnabled(soundEnabledPref.isChecked());
            pushManager.setVibrateEnabled(vibrateEnabledPref.isChecked());

            pushManager.setQuietTimeEnabled(quietEnabled);

            // When quiet time is off, only the flag is written and setQuietTimeInterval is not
            // called.
            if (quietEnabled) {
                // Each time is today's date with the chosen hour and minute; seconds and
                // milliseconds keep the current clock's values, because only HOUR_OF_DAY and
                // MINUTE are set.
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(new Date());
                startCal.set(Calendar.HOUR_OF_DAY, quietStartHour);
                startCal.set(Calendar.MINUTE, quietStartMinute);
                Date startTime = startCal.getTime();

                Calendar endCal = Calendar.getInstance();
                endCal.setTime(new Date());
                endCal.set(Calendar.HOUR_OF_DAY, quietEndHour);
                endCal.set(Calendar.MINUTE, quietEndMinute);
                Date endTime = endCal.getTime();

                pushManager.setQuietTimeInterval(startTime, endTime);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Id 0 builds the start picker and id 1 the end picker, seeded from the current fields and the
     * 24-hour setting; other ids get null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = new TimePickerDialog(this, startTimeListener, quietStartHour,
                    quietStartMinute, use24HourFormat);
            break;
        case 1:
            dialog = new TimePickerDialog(this, endTimeListener, quietEndHour,
                    quietEndMinute, use24HourFormat);
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Managed dialogs are reused after their first creation, so each showing resets the picker
        // to the current field values.
        switch (id) {
        case 0:
            ((TimePickerDialog) dialog).updateTime(quietStartHour, quietStartMinute);
            break;
        case 1:
            ((TimePickerDialog) dialog).updateTime(quietEndHour, quietEndMinute);
            break;
        }
    }

    /**
     * Formats hour and minute and zero-pads single digits: in 24-hour mode, 7 and 5 give "07:05".
     */
    final void setTimeSummary(Preference pref, int hour, int minute) {
        StringBuilder summary = new StringBuilder();

        if (use24HourFormat) {
            summary
                    .append((Integer.toString(hour).length() == 2) ? hour : "0" + hour);
            summary.append(":");
            summary
                    .append((Integer.toString(minute).length() == 2) ? minute : "0"
                            + minute);
        } else {
            // midnight is shown as 12 AM
            int hrSummary = (hour == 0) ? 12 : (hour <= 12) ? hour : hour - 12;
            // The 12-hour value is padded too: hour 15, minute 30 gives "03:30 PM". Hour 12 stays
            // 12 and gets PM, because the suffix tests hour < 12.
            summary.append((Integer.toString(hrSummary).length() == 2) ? hrSummary
                    : "0" + hrSummary);
            summary.append(":");
            summary
                    .append((Integer.toString(minute).length() == 2) ? minute : "0"
                            + minute);
            summary.append((hour < 12) ? " AM" : " PM");
        }

        pref.setSummary(summary.toString());
    }

}
