package com.dradetia.core.helpers;

import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of news and social feeds.
 */
public class DateParser {

	/**
	 * The date forms feeds use, tried in order: RSS (RFC 822, with or without weekday and seconds)
	 * and the ISO 8601 forms of Atom and the Facebook "created_time" field. "Z" also accepts zone
	 * names such as "GMT" or "EST" when parsing.
	 */
	private static final String[] FEED_FORMATS = {
		"EEE, d MMM yyyy HH:mm:ss Z",
		"EEE, d MMM yyyy HH:mm Z",
		"d MMM yyyy HH:mm:ss Z",
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
		"yyyy-MM-dd'T'HH:mm:ss'Z'",
		"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
	};

	private static final String DISPLAY_FORMAT = "MMM d, yyyy h:mm a";

	/**
	 * Parses a feed date, for example "Tue, 03 Jun 2008 11:05:30 GMT" or
	 * "2012-06-01T18:30:00+0000". The whole text must match one form. Returns null when none fits,
	 * so the caller can try another parser.
	 */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		String trimmed = text.trim();
		for (String pattern : FEED_FORMATS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			if (pattern.endsWith("'Z'")) {
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(trimmed, position);
			if (date != null && position.getIndex() == trimmed.length()) {
				return date;
			}
		}
		return null;
	}

	/**
	 * The date as shown with a story, in the device's zone and language, for example
	 * "Jun 3, 2008 1:05 PM".
	 */
	public static String format(Date date) {
		return new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(date);
	}

	/**
	 * "Now" in milliseconds, as the schedule places its now-line.
	 */
	public static long getCurrentTime(Context context) {
		return System.currentTimeMillis();
	}
}
