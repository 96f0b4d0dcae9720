package com.dradetia.core.helpers;

import android.util.Log;

/**
 * Thin wrapper around android.util.Log with one tag per class.
 */
public class Logger {

	/** android.util.Log rejects tags longer than 23 characters on older releases. */
	private static final int MAX_TAG_LENGTH = 23;

	/**
	 * The tag for a class is its simple name, cut to 23 characters: EventContentProvider gives
	 * "EventContentProvider".
	 */
	public static String tagFor(Class<?> cls) {
		String tag = cls.getSimpleName();
		if (tag.length() > MAX_TAG_LENGTH) {
			tag = tag.substring(0, MAX_TAG_LENGTH);
		}
		return tag;
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void error(String tag, String message) {
		// Callers pass Throwable.getMessage(), which may be null; Log.e would print "null" anyway.
		Log.e(tag, String.valueOf(message));
	}

	public static void logException(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}
}
