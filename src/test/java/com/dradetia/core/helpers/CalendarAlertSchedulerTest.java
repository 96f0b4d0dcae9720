/*
 * Checks that favouriting event 127 with calendar items on (option value 66) offers a calendar
 * entry and, once accepted, creates it. favouriteNorthbound taps the detail page's favourite
 * button and accepts the offer, idling the paused main looper after each step so the dialog and
 * its handler run. When no provider is registered under the calendar authority, the app starts the
 * calendar app with an insert intent. When CalendarProvider is registered there, the app writes
 * the event into it instead and starts nothing. In both cases the title, location and description
 * come from the event, and the start and end times are the same.
 */
package com.dradetia.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.ShippedGuide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A favourite event goes into the device calendar. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CalendarAlertSchedulerTest {

	/**
	 * Started activities are read from this application's shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void installGuideWithCalendarItems() throws Exception {
		AppPreferences prefs = ShippedGuide.install();
		// Calendar items on (64) besides the shipped search option.
		prefs.edit().putString("EventListOptions", "66").commit();
	}

	/** Favourites event 127 on its detail page and accepts the offer to add it to the calendar. */
	private void favouriteNorthbound() throws InterruptedException {
		// Event 127 is the headline set whose title is Northbound.
		View page = ShippedGuide.openEvent(127);
		page.findViewById(R.id.detail_button_fav).performClick();
		// The offer dialog is posted, so the looper is idled before it is fetched.
		ShadowLooper.idleMainLooper();
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The message sits in the app's own dialog_message view, not the platform's message view.
		assertEquals("Would you like to add this to your calendar?",
				((TextView) offer.findViewById(R.id.dialog_message)).getText().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the accept handler either write to the calendar or start the insert activity
		// before the test checks.
		ShadowLooper.idleMainLooper();
	}

	/** Without a calendar the app can write to, the calendar app opens on the event, filled in. */
	@Test
	public void favouriteEventOpensTheCalendarOnTheEvent() throws Exception {
		favouriteNorthbound();
		// No provider is registered under CalendarContract.AUTHORITY in this test, so the app
		// falls back to an insert intent.
		Intent insert = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		assertEquals(1821313800000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// End minus start is 7,200,000 ms, a set of two hours.
		assertEquals(1821321000000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("Northbound", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Main Stage", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertEquals("Saturday's headline set.", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
	}

	/** The device's calendar provider, with one calendar the user can write to. */
	public static class CalendarProvider extends ContentProvider {
		/**
		 * Holds the values of the most recent insert; it stays null until insert is called.
		 */
		ContentValues inserted;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// MatrixCursor needs each row to be as long as the projection, so this works only for
			// a one-column query.
			MatrixCursor calendars = new MatrixCursor(projection);
			// Every query, whatever its URI or selection, answers with one calendar, id 7.
			calendars.addRow(new Object[] { 7L });
			return calendars;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted = values;
			// Appending "1" gives the caller a row URI, so the insert looks successful.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public String getType(Uri uri) {
			// No MIME types are served.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Nothing is deleted; the count of affected rows is 0.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Nothing is updated; the count of affected rows is 0.
			return 0;
		}
	}

	/** With a writable calendar, the event is written into it and no other app is started. */
	@Test
	public void aWritableCalendarReceivesTheEventDirectly() throws Exception {
		// Registering the provider under the calendar authority sends the app's calendar queries
		// and inserts to it.
		CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
		favouriteNorthbound();
		// Once the calendar accepts the write, no other app is opened.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Calendar id 7 is the one row the provider's query returned.
		assertEquals(Long.valueOf(7), calendar.inserted.getAsLong(CalendarContract.Events.CALENDAR_ID));
		assertEquals(Long.valueOf(1821313800000L), calendar.inserted.getAsLong(CalendarContract.Events.DTSTART));
		assertEquals(Long.valueOf(1821321000000L), calendar.inserted.getAsLong(CalendarContract.Events.DTEND));
		assertEquals("Northbound", calendar.inserted.getAsString(CalendarContract.Events.TITLE));
		assertEquals("Main Stage", calendar.inserted.getAsString(CalendarContract.Events.EVENT_LOCATION));
		assertEquals("Saturday's headline set.", calendar.inserted.getAsString(CalendarContract.Events.DESCRIPTION));
	}
}
