/*
 * Tests the push alert preferences that are reached from Settings, checking them against the push
 * library's stored PushPreferences. setUp loads the app settings and starts the push library with
 * push turned on, as the splash screen does. tearDown clears the shared instance's flying flag so
 * that the next setUp can take off again. The test sets a quiet time through the screen's time
 * pickers and stops the screen, then reads the values back from the library. It then rebuilds the
 * screen to check the summaries, and checks that turning push off also clears sound and quiet
 * time.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import com.dradetia.core.AppResources;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class NotificationsPreferencesActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppStart.loadSettings();
		// Push as the splash screen starts it for a guide with an Urban Airship application, and
		// as the person turned it on.
		AirshipConfigOptions options = new AirshipConfigOptions();
		options.pushServiceEnabled = true;
		// takeOff has to run before enablePush, because enablePush works on the push manager that
		// takeOff starts.
		UAirship.takeOff(app, options);
		PushManager.enablePush();
	}

	@After
	public void tearDown() {
		// Sets the flag through reflection on the shared instance, because the shared instance
		// outlives the test.
		ReflectionHelpers.setField(UAirship.shared(), "flying", false);
	}

	/**
	 * The quiet time picked on the alert preferences of Settings is stored, the night over
	 * midnight included, and shown again; turning push off turns its options off.
	 */
	@Test
	public void quietTimeIsKeptAsPickedAndPushOffClearsItsOptions() {
		SettingsActivity settings = Robolectric.buildActivity(
				com.obvavia.virginmobilefreefest.activities.SettingsActivity.class).setup().get();
		settings.findViewById(AppResources.IdRes.settings_alerts_label).performClick();
		// Clicking the alerts label starts the preferences screen; the same intent is used again
		// later to rebuild that screen.
		Intent started = shadowOf(settings).getNextStartedActivity();
		ActivityController<NotificationsPreferencesActivity> controller = Robolectric.buildActivity(
				NotificationsPreferencesActivity.class, started).setup();
		NotificationsPreferencesActivity screen = controller.get();

		AppStart.clickPreference(screen, "quiet_time_enabled");
		AppStart.clickPreference(screen, "quiet_time_start");
		// Start 22:30 with end 0:05 gives an interval that crosses midnight; the asserts below
		// check that both ends are kept as picked.
		pickTime(22, 30);
		AppStart.clickPreference(screen, "quiet_time_end");
		pickTime(0, 5);
		// Pausing and stopping the screen stores the choices; the push preferences are read only
		// after this.
		controller.pause().stop();
		PushPreferences push = PushManager.shared().getPreferences();
		assertTrue(push.isQuietTimeEnabled());
		Date[] quiet = push.getQuietTimeInterval();
		// getHours and getMinutes return plain numbers with no zero padding, so 22:30 reads as
		// "22:30" and 0:05 reads as "0:5".
		assertEquals("22:30", quiet[0].getHours() + ":" + quiet[0].getMinutes());
		assertEquals("0:5", quiet[1].getHours() + ":" + quiet[1].getMinutes());

		controller = Robolectric.buildActivity(NotificationsPreferencesActivity.class, started).setup();
		screen = controller.get();
		// The summaries use 12-hour time: 22:30 is shown as "10:30 PM" and 0:05 as "12:05 AM".
		assertEquals("10:30 PM", screen.findPreference("quiet_time_start").getSummary());
		assertEquals("12:05 AM", screen.findPreference("quiet_time_end").getSummary());
		// Push was turned on in setUp, so this click turns it off, and the sound and quiet time
		// boxes are unchecked along with it.
		AppStart.clickPreference(screen, "push_enabled");
		assertFalse(((CheckBoxPreference) screen.findPreference("sound_enabled")).isChecked());
		assertFalse(((CheckBoxPreference) screen.findPreference("quiet_time_enabled")).isChecked());
		controller.pause().stop();
		assertFalse(push.isPushEnabled());
		assertFalse(push.isQuietTimeEnabled());
	}

	/** Sets the open time picker and presses its OK button. */
	private static void pickTime(int hour, int minute) {
		// The latest dialog is the picker that the preceding clickPreference opened.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work queued by the OK click, so the picked time is set before the next
		// preference is clicked.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
