/*
 * Stand-in for Google Analytics v2's Tracker (com.google.analytics.tracking.android), which no
 * package registry serves. It only logs what it is given; nothing is sent anywhere. Only the
 * members the project calls are here.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	Tracker() {
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.d(EasyTracker.TAG, "sendEvent " + category + "/" + action + "/" + label + "/" + value);
	}
}
