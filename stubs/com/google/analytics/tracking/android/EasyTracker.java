/*
 * Stand-in for Google Analytics v2's EasyTracker (com.google.analytics.tracking.android), which
 * no package registry serves. It only logs what it is given; nothing is sent anywhere. Only the
 * members the project calls are here.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public final class EasyTracker {

	static final String TAG = "GoogleAnalytics";

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	/** Reports the activity as shown, under the analytics key and the selected instance; called from onStart. */
	public void activityStart(Activity activity, String key, long instanceId) {
		Log.d(TAG, "activityStart " + activity.getClass().getName() + " " + key + " " + instanceId);
	}

	/** Called from onStop, with the analytics key. */
	public void activityStop(Activity activity, String key) {
		Log.d(TAG, "activityStop " + activity.getClass().getName() + " " + key);
	}

	/** Hands over the hits waiting to be sent; here there are none. */
	public void dispatch() {
		Log.d(TAG, "dispatch");
	}
}
