package com.dradetia.core.helpers;

import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StringUtils {

	/**
	 * Line types of the configurable text lines: "&lt;Prefix&gt;DetailLine1".."5" on a detail page
	 * and "&lt;Key&gt;CellLine1Type".."3Type" in a list cell. 0 leaves the line empty.
	 */
	public static final int LINE_NONE = 0;
	/** The row's Name. */
	public static final int LINE_NAME = 1;
	/** The row's Location (the location name joined into the row). */
	public static final int LINE_LOCATION = 2;
	/** The day of StartDate, for example "Saturday, June 2". */
	public static final int LINE_DATE = 3;
	/** StartDate to EndDate as times, for example "7:30 PM - 9:00 PM". */
	public static final int LINE_TIME = 4;
	/** The row's Description. */
	public static final int LINE_DESCRIPTION = 5;

	private static final String DATE_FORMAT = "EEEE, MMMM d";
	private static final String TIME_FORMAT = "h:mm a";

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True for null, "" or text of whitespace only. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Percent-encodes text for the map page, which decodes it with decodeURIComponent. Null stays
	 * null.
	 */
	public static String escape(String s) {
		return Uri.encode(s);
	}

	/**
	 * Decodes a percent-encoded argument of a map page command, as sent by encodeURIComponent.
	 * '+' is kept as it is. Null stays null.
	 */
	public static String unescape(String s) {
		return Uri.decode(s);
	}

	/**
	 * The text of one configurable line for the cursor's current row. StartDate and EndDate are
	 * seconds since the epoch and are shown in the zone timeZoneId (the device's zone when it is
	 * empty). A line type the row has no column for, or an unknown type, gives "".
	 */
	public static String formatField(int lineType, String timeZoneId, Cursor row) {
		switch (lineType) {
			case LINE_NAME:
				return columnText(row, "Name");
			case LINE_LOCATION:
				return columnText(row, "Location");
			case LINE_DATE: {
				long start = columnSeconds(row, "StartDate");
				return start > 0 ? formatSeconds(DATE_FORMAT, timeZoneId, start) : "";
			}
			case LINE_TIME: {
				long start = columnSeconds(row, "StartDate");
				if (start <= 0) {
					return "";
				}
				String text = formatSeconds(TIME_FORMAT, timeZoneId, start);
				long end = columnSeconds(row, "EndDate");
				if (end > start) {
					text = text + " - " + formatSeconds(TIME_FORMAT, timeZoneId, end);
				}
				return text;
			}
			case LINE_DESCRIPTION:
				return columnText(row, "Description");
			default:
				return "";
		}
	}

	/**
	 * A minimal HTML page showing text in the given colour on a transparent background, so the
	 * WebView's own background shows through. The colour is "#RRGGBB" or skin colour text such
	 * as "FF40FF00"; its alpha is ignored.
	 */
	public static String toHtml(String text, String color) {
		int rgb = ColorUtils.parseColor(color) & 0xFFFFFF;
		return new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head>")
			.append("<body style=\"background-color:transparent;color:")
			.append(String.format("#%06X", rgb))
			.append(";\">")
			.append(text != null ? text : "")
			.append("</body></html>")
			.toString();
	}

	private static String columnText(Cursor row, String column) {
		int index = row.getColumnIndex(column);
		if (index == -1 || row.isNull(index)) {
			return "";
		}
		return row.getString(index);
	}

	private static long columnSeconds(Cursor row, String column) {
		int index = row.getColumnIndex(column);
		if (index == -1 || row.isNull(index)) {
			return 0;
		}
		return row.getLong(index);
	}

	private static String formatSeconds(String pattern, String timeZoneId, long seconds) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		if (!isEmpty(timeZoneId)) {
			format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		}
		return format.format(new Date(seconds * 1000));
	}
}
