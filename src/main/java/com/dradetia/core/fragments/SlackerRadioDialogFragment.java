/*
 * Activity that, on each start, shows a reminder dialog for the event whose EventID and StartDate
 * arrive as intent extras. When a dialog tagged "dialog" already exists, it is given a new
 * FinishingAlertActionHandler and the times again. Otherwise a new ScheduleAlarmDialogFragment is
 * built from string resources and shown, but only while the "alerts_reminders" preference is true,
 * which is its default. With reminders off and no dialog present, nothing is shown.
 */
package com.dradetia.core.fragments;

import android.content.res.Resources;
import android.os.Bundle;

import com.dradetia.core.AppResources.StringRes;
import com.dradetia.core.activities.BaseFragmentActivity;
import com.dradetia.core.alerts.FinishingAlertActionHandler;
import com.dradetia.core.fragments.dialogs.ScheduleAlarmDialogFragment;
import com.dradetia.core.helpers.AppPreferences;

public class SlackerRadioDialogFragment extends BaseFragmentActivity {
  @Override
  public void onStart() {
    super.onStart();

    // The extras bundle must be non-null; a missing EventID or StartDate reads as 0.
    Bundle b = getIntent().getExtras();
    final long eventId = b.getLong("EventID");
    final long startDate = b.getLong("StartDate");

    AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
    // The dialog already shown, or restored after recreation, which keeps no listener or times.
    ScheduleAlarmDialogFragment shown = (ScheduleAlarmDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
    if (shown != null) {
      shown.setListener(new FinishingAlertActionHandler(this, prefs));
      shown.setTimes(eventId, startDate);
    }
    else if (prefs.getBoolean("alerts_reminders", true)) {
      Resources res = getResources();

      ScheduleAlarmDialogFragment remindMeDialog = ScheduleAlarmDialogFragment.newInstance(
          res.getString(StringRes.remind_me_dialog_title),
          res.getString(StringRes.remind_me_dialog_message),
          res.getString(StringRes.remind_me_dialog_positive),
          res.getString(StringRes.remind_me_dialog_negative)
          );
      remindMeDialog.setListener(new FinishingAlertActionHandler(this, prefs));
      remindMeDialog.setTimes(eventId, startDate);
      // The tag "dialog" is the one findFragmentByTag looks for above, so a dialog restored after
      // recreation is reused and a second one is not stacked on it.
      remindMeDialog.show(getSupportFragmentManager(), "dialog");
    }
  }

}
