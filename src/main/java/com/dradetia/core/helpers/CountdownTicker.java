package com.dradetia.core.helpers;

import android.content.Context;
import android.os.CountDownTimer;

import com.dradetia.core.activities.callbacks.DownloadCallback;

/**
 * Counts down to the event date (the skin setting CountdownDate, in seconds since the epoch) once
 * a second. Each tick hands the callback the days, hours, minutes and seconds left, as whole
 * numbers in text; when the date is reached the callback's onFailed hides the countdown.
 */
public class CountdownTicker extends CountDownTimer {

	private static final long TICK_MILLIS = 1000L;

	private final DownloadCallback callback;

	private CountdownTicker(long millisInFuture, DownloadCallback callback) {
		super(millisInFuture, TICK_MILLIS);
		this.callback = callback;
	}

	/**
	 * A ticker for the time left until targetSeconds, measured from now as the app reads it. It
	 * runs once started.
	 */
	public static CountdownTicker create(Context context, long targetSeconds, DownloadCallback callback) {
		return new CountdownTicker(targetSeconds * 1000L - DateParser.getCurrentTime(context), callback);
	}

	/**
	 * Milliseconds left until targetSeconds; zero or less once it has passed.
	 */
	public static long getRemaining(long targetSeconds) {
		return targetSeconds * 1000L - System.currentTimeMillis();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		long seconds = millisUntilFinished / 1000L;
		String[] remaining = new String[] {
				Long.toString(seconds / 86400L),
				Long.toString(seconds % 86400L / 3600L),
				Long.toString(seconds % 3600L / 60L),
				Long.toString(seconds % 60L) };
		callback.onDownloaded(remaining, millisUntilFinished);
	}

	@Override
	public void onFinish() {
		callback.onFailed();
	}
}
