/*
 * Stand-in for Urban Airship's PushManager (com.urbanairship.push), which no package registry
 * serves. It never contacts the service: enabling push and its settings are kept in PushPreferences,
 * and deliverPush / openNotification hand a message to the registered intent receiver the way the
 * service's broadcasts would; deliverPush also shows the message as a notification, as the service
 * does. Only the members the project calls, and those two, are here.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
	private static final String CHANNEL = "push";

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
		UAirship airship = UAirship.shared();
		AirshipConfigOptions options = airship.getAirshipConfigOptions();
		if (!airship.isFlying() || options == null || !options.pushServiceEnabled) {
			return null;
		}
		// After a new takeOff (a test's new start), the manager belongs to the new start.
		if (shared == null || shared.context != airship.getApplicationContext()) {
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
	 * in EXTRA_ALERT and the extras added, and shows it as a notification of the app that, opened,
	 * reaches the receiver as ACTION_NOTIFICATION_OPENED. Returns false, and does nothing, when
	 * push is off or no receiver is set.
	 */
	public boolean deliverPush(String alert, Bundle extras) {
		Intent received = sendToReceiver(ACTION_PUSH_RECEIVED, alert, extras);
		if (received == null) {
			return false;
		}
		Intent opened = new Intent(received).setAction(ACTION_NOTIFICATION_OPENED);
		int id = opened.getStringExtra(EXTRA_PUSH_ID).hashCode();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.createNotificationChannel(new NotificationChannel(CHANNEL, "Push messages",
				NotificationManager.IMPORTANCE_DEFAULT));
		notifications.notify(id, new Notification.Builder(context, CHANNEL)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
				.setContentText(alert)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_IMMUTABLE))
				.build());
		return true;
	}

	/**
	 * Tells the intent receiver, as ACTION_NOTIFICATION_OPENED, that the user opened the
	 * notification of a message. Returns false, and sends nothing, when push is off or no receiver
	 * is set.
	 */
	public boolean openNotification(String alert, Bundle extras) {
		return sendToReceiver(ACTION_NOTIFICATION_OPENED, alert, extras) != null;
	}

	/** The broadcast sent, or null when none was. */
	private Intent sendToReceiver(String action, String alert, Bundle extras) {
		if (intentReceiver == null) {
			Log.w(TAG, "no intent receiver set; message dropped");
			return null;
		}
		if (!preferences.isPushEnabled()) {
			Log.d(TAG, "push is disabled; message dropped");
			return null;
		}
		Intent intent = new Intent(action);
		intent.setClass(context, intentReceiver);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_PUSH_ID, UUID.randomUUID().toString());
		context.sendBroadcast(intent);
		return intent;
	}
}
