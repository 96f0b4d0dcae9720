package com.dradetia.core.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dradetia.core.fragments.SlackerRadioDialogFragment;
import com.dradetia.core.fragments.dialogs.ScheduleAlarmDialogFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.ShippedGuide;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.slacker.gui.SlackerRadioAndroidPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class SlackerRadioIntentReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The guide's Slacker station, a performer with no event of its own and a band member.
		AppStart.settings("SlackerId", "festival-station");
		ShippedGuide.execSQL("INSERT INTO Items (_id, Name) VALUES (?, ?)", 50, "Solo Busker");
		ShippedGuide.execSQL("INSERT INTO SubItems (_id, ItemID, Name) VALUES (?, ?, ?)", 60, 1, "Guest Drummer");
	}

	/**
	 * "Radio" opens the Slacker player on the guide's station; the artist the listener adds to
	 * Slacker's favourites becomes a favourite event, and a reminder is offered before it starts.
	 */
	@Test
	public void anArtistAddedInSlackerBecomesAFavouriteEventWithAReminder() throws Exception {
		Intent intent = AppStart.openFromMenu(AppStart.startToMain().get(), "Radio");
		assertEquals("festival-station", intent.getStringExtra("com.dradetia.slacker.stationid"));
		Activity slacker = Robolectric.buildActivity(SlackerRadioAndroidPlugin.class, intent).setup().get();
		LinearLayout layout = (LinearLayout) ((ViewGroup) slacker.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) layout.getChildAt(1)).setText("Lanterns");
		((Button) layout.getChildAt(2)).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, favorite(2, 2));
		Intent remind = shadowOf(app).getNextStartedActivity();
		assertEquals(SlackerRadioDialogFragment.class.getName(), remind.getComponent().getClassName());
		Activity dialogScreen = Robolectric.buildActivity(SlackerRadioDialogFragment.class, remind).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The Lanterns start at StartDate (seconds); the reminder is 15 minutes before.
		assertEquals(startDate(2) * 1000 - 15 * 60 * 1000, alarm.triggerAtTime);
		assertTrue(dialogScreen.isFinishing());
	}

	/**
	 * The name is looked up among events, then performers, then their members, and only the first
	 * kind that has it gets the favourite; a reminder is offered only for an event, and only while
	 * reminders are on.
	 */
	@Test
	public void theFirstKindThatHasTheNameGetsTheFavourite() {
		// The festival chosen at the start.
		AppPreferences.getInstance(app).edit().putLong("Selected_InstanceID", 1).commit();
		addFavorite("Solo Busker");
		assertEquals(1, favorite(50, 3));
		addFavorite("Guest Drummer");
		assertEquals(1, favorite(60, 4));
		addFavorite("Hollow Pines");
		assertEquals(1, favorite(3, 2));
		assertEquals(-1, favorite(3, 3));
		shadowOf(app).clearNextStartedActivities();

		AppPreferences.getInstance(app).edit().putBoolean("alerts_reminders", false).commit();
		addFavorite("Northbound");
		assertEquals(1, favorite(127, 2));
		addFavorite(" ");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * The reminder screen shows one reminder however often it stops and starts again, and after it
	 * is recreated its reminder's OK still sets the alarm and closes it.
	 */
	@Test
	public void theReminderShowsOnceAndStillWorksAfterRecreation() {
		AppPreferences.getInstance(app).edit().putLong("Selected_InstanceID", 1).commit();
		addFavorite("Lanterns");
		ActivityController<SlackerRadioDialogFragment> screen = Robolectric.buildActivity(SlackerRadioDialogFragment.class,
				shadowOf(app).getNextStartedActivity()).setup();
		screen.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ScheduleAlarmDialogFragment).count());

		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ScheduleAlarmDialogFragment restored = (ScheduleAlarmDialogFragment) screen.get().getSupportFragmentManager()
				.findFragmentByTag("dialog");
		((AlertDialog) restored.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(startDate(2) * 1000 - 15 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
		assertTrue(screen.get().isFinishing());
	}

	/** What Slacker sends when the listener adds the playing artist to its favourites. */
	private void addFavorite(String artist) {
		app.sendBroadcast(new Intent("com.Slacker.sdk.Broadcast.AddFavorite").setPackage(app.getPackageName())
				.putExtra("ArtistName", artist));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** UserData.Favorite of the entry, or -1 without a row. */
	private int favorite(long id, int type) {
		Cursor row = ShippedGuide.database().rawQuery(
				"SELECT Favorite FROM UserData WHERE ParentID = ? AND ParentType = ?",
				new String[] { String.valueOf(id), String.valueOf(type) });
		try {
			return row.moveToFirst() ? row.getInt(0) : -1;
		} finally {
			row.close();
		}
	}

	private long startDate(long eventId) {
		Cursor row = ShippedGuide.database().rawQuery("SELECT StartDate FROM Events WHERE _id = ?",
				new String[] { String.valueOf(eventId) });
		try {
			row.moveToFirst();
			return row.getLong(0);
		} finally {
			row.close();
		}
	}
}
