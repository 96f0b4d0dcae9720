/*
 * Stand-in for Urban Airship's PushManager (com.urbanairship.push), which no package registry
 * serves. It never contacts the service: enabling push and its settings are kept in PushPreferences,
 * and deliverPush / openNotification hand a message to the registered intent receiver the way the
 * service's broadcasts would. Only the members the project calls, and those two, are here.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import java.util.UUID;

public class PushManager {

	/** Broadcast to the intent receiver when a push message arrives. */
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	/** Broadcast to the intent receiver when the user opens a push notification. */
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	/** The message text. */
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	/** An id of the single message. */
	public static final String EXTRA_PUSH_ID = "com.urbanairship.push.PUSH_ID";

	private static final String TAG = "UrbanAirship";

	private static PushManager shared;

	private final Context context;
	private final PushPreferences preferences;
	private Class<? extends BroadcastReceiver> intentReceiver;

	private PushManager(Context context) {
		this.context = context;
		this.preferences = new PushPreferences(context);
	}

	/** Null until UAirship.takeOff has run with the push service enabled. */
	public static synchronized PushManager shared() {
		if (shared == null) {
			UAirship airship = UAirship.shared();
			AirshipConfigOptions options = airship.getAirshipConfigOptions();
			if (!airship.isFlying() || options == null || !options.pushServiceEnabled) {
				return null;
			}
			shared = new PushManager(airship.getApplicationContext());
		}
		return shared;
	}

	/** Turns push on and, the first time, gives the device its push id. */
	public static void enablePush() {
		PushManager manager = shared();
		if (manager == null) {
			Log.w(TAG, "enablePush before takeOff; ignored");
			return;
		}
		manager.preferences.setPushEnabled(true);
		manager.preferences.assignPushIdIfMissing();
	}

	public static void disablePush() {
		PushManager manager = shared();
		if (manager == null) {
			Log.w(TAG, "disablePush before takeOff; ignored");
			return;
		}
		manager.preferences.setPushEnabled(false);
	}

	public PushPreferences getPreferences() {
		return preferences;
	}

	/** The receiver that push broadcasts are addressed to. */
	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		intentReceiver = receiver;
	}

	/**
	 * Hands a newly arrived message to the intent receiver as ACTION_PUSH_RECEIVED, with the text
	 * in EXTRA_ALERT and the extras added. Returns false, and sends nothing, when push is off or no
	 * receiver is set.
	 */
	public boolean deliverPush(String alert, Bundle extras) {
		return sendToReceiver(ACTION_PUSH_RECEIVED, alert, extras);
	}

	/**
	 * Tells the intent receiver, as ACTION_NOTIFICATION_OPENED, that the user opened the
	 * notification of a message. Returns false, and sends nothing, when push is off or no receiver
	 * is set.
	 */
	public boolean openNotification(String alert, Bundle extras) {
		return sendToReceiver(ACTION_NOTIFICATION_OPENED, alert, extras);
	}

	private boolean sendToReceiver(String action, String alert, Bundle extras) {
		if (intentReceiver == null) {
			Log.w(TAG, "no intent receiver set; message dropped");
			return false;
		}
		if (!preferences.isPushEnabled()) {
			Log.d(TAG, "push is disabled; message dropped");
			return false;
		}
		Intent intent = new Intent(action);
		intent.setClass(context, intentReceiver);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_PUSH_ID, UUID.randomUUID().toString());
		context.sendBroadcast(intent);
		return true;
	}
}
