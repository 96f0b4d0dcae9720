package com.dradetia.core.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Puts events into the device calendar: the "add to calendar" choice offered when an event is
 * marked as a favorite.
 */
public class CalendarAlertScheduler {

	private static final String TAG = Logger.tagFor(CalendarAlertScheduler.class);

	private static CalendarAlertScheduler instance;

	private final Context context;

	private CalendarAlertScheduler(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Gets the scheduler
	 * @param context Any context; only its application context is kept
	 * @return The shared scheduler, made again when the application is another one (a host that
	 *         starts the app anew in the same process)
	 */
	public static synchronized CalendarAlertScheduler getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new CalendarAlertScheduler(context);
		}
		return instance;
	}

	/**
	 * Adds an event to the device's first writable calendar. Without a writable calendar, or
	 * without calendar permission, the calendar app is opened on a new event filled in with the
	 * same values, for the user to save.
	 * @param startMillis The start, in ms since the epoch
	 * @param endMillis The end, in ms since the epoch
	 * @param title The event title
	 * @param location The event location
	 * @param description The event description
	 */
	public void schedule(long startMillis, long endMillis, String title, String location, String description) {
		try {
			long calendarId = findCalendarId();
			if (calendarId != -1) {
				ContentValues values = new ContentValues();
				values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
				values.put(CalendarContract.Events.DTSTART, startMillis);
				values.put(CalendarContract.Events.DTEND, endMillis);
				values.put(CalendarContract.Events.TITLE, title);
				values.put(CalendarContract.Events.EVENT_LOCATION, location);
				values.put(CalendarContract.Events.DESCRIPTION, description);
				values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
				if (context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values) != null) {
					return;
				}
			}
		} catch (SecurityException e) {
			Logger.logException(TAG, "No calendar permission", e);
		}

		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
		intent.putExtra(CalendarContract.Events.TITLE, title);
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.logException(TAG, "No calendar app to add the event", e);
		}
	}

	/**
	 * The id of the first visible calendar the user may add events to, or -1
	 */
	private long findCalendarId() {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
				new String[] { CalendarContract.Calendars._ID },
				CalendarContract.Calendars.VISIBLE + " = ? AND " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
				new String[] { "1", String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) },
				CalendarContract.Calendars._ID);
		if (cursor == null) {
			return -1;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
