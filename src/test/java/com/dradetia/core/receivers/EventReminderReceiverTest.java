/*
 * Robolectric tests cover event reminders: favouriting event 127 asks whether to set a reminder,
 * and accepting schedules an RTC_WAKEUP alarm a lead time before the event's start. Firing the
 * alarm posts a notification whose id is the event id and whose tap reopens that event. The lead
 * comes from CustomReminderTime; un-favouriting cancels the alarm; declining with "don't ask
 * again" turns off alerts_reminders. favouriteNorthbound and press click and then idle the paused
 * main looper, because the dialog and its results only appear after queued work runs.
 */
package com.dradetia.core.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.ShippedGuide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A reminder before a favourite event starts. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EventReminderReceiverTest {

	/** "Northbound" (event 127) starts at 2027-09-18 20:30 New York time. */
	private static final long NORTHBOUND_START = 1821313800000L;

	private final Application app = RuntimeEnvironment.getApplication();
	private AppPreferences prefs;
	private AlarmManager alarms;

	@Before
	public void installGuideWithReminders() throws Exception {
		// install returns the preferences that the tests change for reminder options and the lead
		// time.
		prefs = ShippedGuide.install();
		// Event reminders on (32) besides the shipped search option.
		prefs.edit().putString("EventListOptions", "34").commit();
		alarms = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
	}

	/** Opens event 127 as the menu does, and taps its favourite button. */
	private View favouriteNorthbound() throws InterruptedException {
		// openEvent returns the event's detail page, whose favourite button toggles the favourite
		// on each click.
		View page = ShippedGuide.openEvent(127);
		page.findViewById(R.id.detail_button_fav).performClick();
		// The reminder question is posted to the looper, so it only exists after idling.
		ShadowLooper.idleMainLooper();
		return page;
	}

	private static void press(AlertDialog dialog, int button) {
		// getButton works only on a shown dialog; idling afterwards lets the click's alarm and
		// preference work finish before the assertions.
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void favouriteEventRemindsFifteenMinutesBeforeItStarts() throws Exception {
		favouriteNorthbound();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Would you like a reminder before this starts?",
				((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);

		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// 15 minutes is 15 * 60 * 1000 = 900000 ms before the start, in wall-clock milliseconds to
		// match RTC_WAKEUP.
		assertEquals(NORTHBOUND_START - 15 * 60 * 1000, alarm.triggerAtTime);

		// Sending the alarm's PendingIntent delivers it as the AlarmManager would, and the idle
		// lets the receiver post the notification.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the event id, 127, which is the id it is posted under.
		Notification notification = shadowOf(notifications).getNotification(127);
		assertEquals("Northbound", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Starts in 15 minutes.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// The tap intent carries the event id as a long extra; 0 is returned if it is missing.
		assertEquals(127, open.getLongExtra("com.dradetia.id", 0));
	}

	/**
	 * The skin's CustomReminderTime sets the lead (none or 0 gives 15 minutes); unmarking the
	 * favourite cancels the alarm.
	 */
	@Test
	public void reminderLeadComesFromTheSkinAndUnfavouringCancelsIt() throws Exception {
		prefs.edit().putString("CustomReminderTime", "45").commit();
		View page = favouriteNorthbound();
		press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// A lead of "45" moves the trigger to 45 * 60 * 1000 = 2700000 ms before the start.
		assertEquals(NORTHBOUND_START - 45 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
		page.findViewById(R.id.detail_button_fav).performClick();
		// The second click removes the favourite, and the alarm is already gone without idling, so
		// the cancel happens within the click itself.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		// A lead of "0" is treated like no setting and falls back to 15 minutes.
		prefs.edit().putString("CustomReminderTime", "0").commit();
		page.findViewById(R.id.detail_button_fav).performClick();
		ShadowLooper.idleMainLooper();
		press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(NORTHBOUND_START - 15 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
	}

	/** "Don't ask me again" with "No Thanks" sets no alarm and stops the question for later favourites. */
	@Test
	public void declineWithDontAskAgainStopsTheQuestion() throws Exception {
		View page = favouriteNorthbound();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((CheckBox) ask.findViewById(R.id.dialog_checkbox)).setChecked(true);
		// Declining with the box ticked both skips the alarm and stores alerts_reminders as false.
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertFalse(prefs.getBoolean("alerts_reminders", true));

		page.findViewById(R.id.detail_button_fav).performClick();
		// Un-favouriting and favouriting again shows no new question, so the latest dialog is
		// still the first one.
		page.findViewById(R.id.detail_button_fav).performClick();
		ShadowLooper.idleMainLooper();
		assertSame(ask, ShadowAlertDialog.getLatestDialog());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	/** Reminders of two favourites: each notification opens its own event and goes away when tapped. */
	@Test
	public void eachReminderOpensItsOwnEventAndIsCancelledWhenTapped() throws Exception {
		favouriteNorthbound();
		press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		ShippedGuide.openEvent(2).findViewById(R.id.detail_button_fav).performClick();
		ShadowLooper.idleMainLooper();
		press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// The two events get separate alarms, so the second reminder does not replace the first.
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			alarm.operation.send();
		ShadowLooper.idleMainLooper();

		NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		for (int id : new int[] { 127, 2 }) {
			Notification notification = shadowOf(notifications).getNotification(id);
			assertEquals(id, shadowOf(notification.contentIntent).getSavedIntent().getLongExtra("com.dradetia.id", 0));
			// FLAG_AUTO_CANCEL makes each notification go away when tapped.
			assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		}
	}
}
