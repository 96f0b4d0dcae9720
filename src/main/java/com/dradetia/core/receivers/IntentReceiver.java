package com.dradetia.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradetia.core.activities.NotificationsActivity;
import com.dradetia.core.helpers.Logger;
import com.urbanairship.push.PushManager;

/**
 * Receives the Urban Airship push broadcasts (registered with PushManager.setIntentReceiver). When
 * the user opens a push notification, the message is shown by NotificationsActivity; an arriving
 * message is only logged, since the notification itself is posted by Urban Airship.
 */
public class IntentReceiver extends BroadcastReceiver {

	private static final String TAG = Logger.tagFor(IntentReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String alert = intent.getStringExtra(PushManager.EXTRA_ALERT);

		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent launch = new Intent(context, NotificationsActivity.class);
			launch.putExtra("com.dradetia.uamessage", alert);
			// A receiver's context is not an activity, so the screen needs a task of its own.
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		} else if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			Logger.debug(TAG, "Push received: " + alert);
		} else {
			Logger.debug(TAG, "Ignored push action: " + action);
		}
	}
}
