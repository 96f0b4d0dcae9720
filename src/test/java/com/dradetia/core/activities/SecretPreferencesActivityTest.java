/*
 * Robolectric tests of the hidden preferences screen that is reached from Settings. The tests tap
 * the Settings bottom layout and check which sequence of taps starts SecretPreferencesActivity.
 * They then click that screen's test-mode, copy and reset preferences and check the database file,
 * the stored versions, Settings' test-mode row and the toast. setUp resolves the guide's database
 * path, which the copy and reset tests compare against, and tap feeds a down and an up event at
 * one point straight into a view.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dradetia.core.AppResources;
import com.dradetia.core.EventApplication;
import com.dradetia.core.database.DatabaseHelper;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.FileUtils;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SecretPreferencesActivityTest {

	/**
	 * The application from the Robolectric runtime, used for the database path, the display width
	 * and the preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private File database;

	@Before
	public void setUp() {
		AppStart.loadSettings();
		// getDatabasePath only resolves the file in the app's database directory; whether it
		// exists is up to each test.
		database = app.getDatabasePath("guide.sqlite");
	}

	/**
	 * Four corner taps under Settings open the hidden preferences; test mode set there shows on
	 * Settings, and the database is copied out.
	 */
	@Test
	public void cornerTapsOpenTheHiddenPreferences() throws InterruptedException {
		Intent intent = AppStart.openFromMenu(AppStart.startToMain().get(), "Settings");
		ActivityController<? extends SettingsActivity> settings = Robolectric.buildActivity(
				com.obvavia.virginmobilefreefest.activities.SettingsActivity.class, intent).setup();
		View bottom = settings.get().findViewById(AppResources.IdRes.settings_bottom_layout);
		// Right-hand taps land 10 px from the screen's right edge, so their x depends on the
		// width; a width of 480 puts them at x 470.
		int width = app.getResources().getDisplayMetrics().widthPixels;
		tap(bottom, 10, 10);
		tap(bottom, width - 10, 10);
		tap(bottom, 10, 10);
		// peek leaves the queue untouched, so three taps must not have started anything and the
		// fourth is the one that does.
		assertNull(shadowOf(settings.get()).peekNextStartedActivity());
		tap(bottom, width - 10, 10);
		Intent started = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(SecretPreferencesActivity.class.getName(), started.getComponent().getClassName());

		SecretPreferencesActivity secret = Robolectric.buildActivity(SecretPreferencesActivity.class, started).setup().get();
		AppStart.clickPreference(secret, "test_mode");
		AppStart.clickPreference(secret, "copy_db");
		// The copy is expected as eventdata.sql in the FileUtils "database" directory; an equal
		// length to the live file is taken as a full copy.
		File copy = new File(FileUtils.getDirectory(app, "database", true, false), "eventdata.sql");
		assertEquals(database.length(), copy.length());
		// Settings goes through pause, stop, restart and resume, as when the user comes back from
		// the hidden screen, and only then must the test-mode row show.
		settings.pause().stop().restart().resume();
		assertEquals(View.VISIBLE, settings.get().findViewById(AppResources.IdRes.settings_test_mode).getVisibility());
	}

	/** Only strictly alternating top-left, top-right taps count; any other tap starts over. */
	@Test
	public void theTapSequenceStartsOverOnAWrongTap() {
		SettingsActivity settings = Robolectric.buildActivity(
				com.obvavia.virginmobilefreefest.activities.SettingsActivity.class).setup().get();
		View bottom = settings.findViewById(AppResources.IdRes.settings_bottom_layout);
		int width = app.getResources().getDisplayMetrics().widthPixels;
		// Each broken run below must reset the count. Only the clean run of four alternating taps
		// at the end may open the hidden screen.
		tap(bottom, 10, 10);
		tap(bottom, 10, 10); // twice top-left
		tap(bottom, width - 10, 10);
		tap(bottom, 10, 10);
		tap(bottom, width - 10, 10);
		tap(bottom, 10, 10);
		tap(bottom, width / 2, 10); // the middle
		tap(bottom, width - 10, 10);
		tap(bottom, 10, 10);
		tap(bottom, width - 10, 80); // a right tap too low
		// None of the broken runs above may have started an activity.
		assertNull(shadowOf(settings).peekNextStartedActivity());
		tap(bottom, 10, 10);
		tap(bottom, width - 10, 10);
		tap(bottom, 10, 10);
		tap(bottom, width - 10, 10);
		assertEquals(SecretPreferencesActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A reset deletes the guide's database and sets its content versions back to 0; the next start
	 * installs the shipped database again.
	 */
	@Test
	public void resetDeletesTheDatabaseAndItsVersions() {
		// The versions are set to nonzero values first, so the zeros read back come from the
		// reset; the -1 defaults tell a missing key from a reset one.
		AppPreferences.getInstance(app).edit().putInt("DynamicDBVersion", 4).putInt("StaticDBVersion", 2).commit();
		SecretPreferencesActivity secret = Robolectric.buildActivity(SecretPreferencesActivity.class).setup().get();
		AppStart.clickPreference(secret, "reset_db");
		assertFalse(database.exists());
		assertEquals(0, AppPreferences.getInstance(app).getInt("DynamicDBVersion", -1));
		assertEquals(0, AppPreferences.getInstance(app).getInt("StaticDBVersion", -1));
		// createIfMissing does what the next start does, so a file must exist again afterwards.
		new DatabaseHelper(app, EventApplication.getSkinName()).createIfMissing();
		assertTrue(database.exists());
	}

	/** A copy that can't be written (a folder where eventdata.sql goes) says so instead of crashing. */
	@Test
	public void aCopyThatCantBeWrittenSaysSo() {
		// A directory in the place of eventdata.sql means the copy can't be written as a file;
		// mkdir returning true also shows nothing was there before.
		assertTrue(new File(FileUtils.getDirectory(app, "database", true, false), "eventdata.sql").mkdir());
		SecretPreferencesActivity secret = Robolectric.buildActivity(SecretPreferencesActivity.class).setup().get();
		AppStart.clickPreference(secret, "copy_db");
		assertEquals("Unable to create file", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Both events share one timestamp and meta state 0 and go straight to the view's
	 * dispatchTouchEvent, not through the window.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(up);
	}
}
