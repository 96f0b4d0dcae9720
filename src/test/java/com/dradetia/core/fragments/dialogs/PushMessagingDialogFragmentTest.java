/*
 * Walks push messaging from opt-in to reading a message, with Urban Airship keys set before each
 * test. The main menu shows a PushMessagingDialogFragment, and answering yes turns push on in the
 * PushManager. A message delivered through the PushManager then posts a notification whose content
 * intent opens NotificationsActivity, which shows the message in a dialog. The shared UAirship
 * object outlives a test, so tearDown resets its flying field.
 */
package com.dradetia.core.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dradetia.core.activities.NotificationsActivity;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class PushMessagingDialogFragmentTest {

	/**
	 * Notifications and started activities are read through this application's shadows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// A guide with an Urban Airship application.
		AppStart.settings("UrbanAirshipKey", "app-key", "UrbanAirshipSecret", "app-secret");
	}

	@After
	public void tearDown() {
		// The flying field is private, so it is set back to false by reflection; without this the
		// shared UAirship object would keep its state into the next test.
		ReflectionHelpers.setField(UAirship.shared(), "flying", false);
	}

	/**
	 * The main menu asks once to turn push on; yes turns it on, and a message that then arrives
	 * is shown when its notification is opened.
	 */
	@Test
	public void optInAtTheMenuThenAnOpenedMessageIsShown() throws Exception {
		FragmentActivity main = AppStart.startToMain().get();
		// The prompt is found among the support fragments rather than by tag; if there are
		// several, the last one found is used.
		PushMessagingDialogFragment prompt = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PushMessagingDialogFragment)
				prompt = (PushMessagingDialogFragment) fragment;
		}
		assertNotNull("no push prompt", prompt);
		// PushStatus already reads 1 while the prompt is open, before it is answered.
		assertEquals(1, AppPreferences.getInstance(app).getInt("PushStatus", 0));
		((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the queued main-looper work lets the click's effect reach the push preferences
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PushManager.shared().getPreferences().isPushEnabled());

		// deliverPush must return true; the idle that follows lets the notification be posted.
		assertTrue(PushManager.shared().deliverPush("Gates open at noon", null));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first posted notification is examined.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// Sending the content intent stands in for the user opening the notification; the activity
		// it starts is recorded on the application's shadow.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationsActivity.class.getName(), opened.getComponent().getClassName());

		// The activity is built from the very intent the notification started, so its extras carry
		// the message.
		Activity screen = Robolectric.buildActivity(NotificationsActivity.class, opened).setup().get();
		AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Gates open at noon", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the message dialog with its positive button finishes the screen.
		assertTrue(screen.isFinishing());
	}
}
