/*
 * Before each test setUpDevice runs, and SplashActivity and MainActivity are then built through
 * Robolectric. The helper sql first creates the database from the shipped one and then edits it on
 * disk, so changes made before buildSplash are what the splash screen reads. passwordDialog and
 * picker find dialogs by scanning the support fragments. idle drains the main looper, where
 * AsyncTask results and dialog clicks are handled, and text and texts read view contents.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradetia.core.EventApplication;
import com.dradetia.core.R;
import com.dradetia.core.database.DatabaseHelper;
import com.dradetia.core.fragments.dialogs.InstancePickerDialog;
import com.dradetia.core.fragments.dialogs.PasswordDialog;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.models.Instance;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.activities.MainActivity;
import com.obvavia.virginmobilefreefest.activities.SplashActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start as Android runs it: the launcher's splash screen (database, skin, readiness), the
 * choice of the instance, the main menu with its sub-menu and countdown.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

	/**
	 * Compared with the class name of each started intent's component.
	 */
	private static final String MAIN = MainActivity.class.getName();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newProcess() {
		AppStart.setUpDevice();
	}

	@Test
	public void startShowsTheMenuOfTheShippedDatabaseAndItsItemsOpenScreens() throws Exception {
		Activity main = AppStart.startToMain().get();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		// The shipped menu has 44 rows; index 43, the last, is the "More" row used below.
		assertEquals(44, menu.getCount());
		assertEquals("Schedule", ((TextView) menu.getChildAt(0).findViewById(R.id.sliding_menu_name)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.main_countdown_timer_layout).getVisibility());

		menu.performItemClick(menu.getChildAt(0), 0, menu.getItemIdAtPosition(0));
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals("com.obvavia.virginmobilefreefest.activities.DataListActivity", list.getComponent().getClassName());
		// The first row, Schedule, opens DataListActivity with list type 2.
		assertEquals(2, list.getIntExtra("com.dradetia.list_type", 0));

		// Row 900 "More" (command -1) opens a popup of its children; a child opens its screen.
		menu.performItemClick(null, 43, menu.getItemIdAtPosition(43));
		// The popup is taken from the application's shadow as the latest PopupWindow.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		List<String> children = texts((ViewGroup) popup.getContentView().findViewById(R.id.popup_layout_container));
		assertEquals(List.of("Info", "Website"), children);
		((ViewGroup) popup.getContentView().findViewById(R.id.popup_layout_container)).getChildAt(0).performClick();
		// Clicking a child also closes the popup.
		assertFalse(popup.isShowing());
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals("com.obvavia.virginmobilefreefest.activities.EventInfoActivity", info.getComponent().getClassName());
		assertEquals("Info", info.getStringExtra("com.dradetia.pagetitle"));
	}

	/** The splash screen moves on only once data and skin are loaded and it is in front. */
	@Test
	public void splashWaitsForItsLoadsAndForBeingResumed() {
		List<Runnable> tasks = new ArrayList<>();
		// AsyncTasks are collected instead of run, so the test decides when each load finishes.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ActivityController<? extends Activity> splash = buildSplash();
		// Index 0 is the data load and index 1 the skin load; the third task is never run, yet the
		// main screen still opens, so it does not hold the start back.
		assertEquals(3, tasks.size()); // data, skin, startup chores
		tasks.get(0).run();
		idle();
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		// Paused before the skin finishes: with both loads done but the screen not in front,
		// nothing may start yet.
		splash.pause();
		tasks.get(1).run();
		idle();
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		// The skin path pattern is a format string that takes a file name; once the skin task has
		// run, its images are on disk.
		assertTrue(new File(String.format(((SplashActivity) splash.get()).getSkinPathPattern(), "back_menu.png")).isFile());
		splash.resume();
		idle();
		// Resuming is the last missing condition, so the main screen starts and the splash screen
		// finishes.
		assertEquals(MAIN, shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	/** An instance with an access code is entered only with the right code, which is then remembered. */
	@Test
	public void accessCodeIsAskedForCheckedAndRemembered() throws Exception {
		// Instance 1 gets an access code before the splash screen is built, so the first start has
		// to ask for it.
		sql("UPDATE Instances SET AccessCode = ? WHERE _id = ?", "Gate7", 1);
		ActivityController<? extends Activity> splash = buildSplash();
		AppStart.until(() -> passwordDialog(splash.get()) != null);

		enterCode(passwordDialog(splash.get()), "gate8");
		// A wrong code adds the "wrongPassword" fragment and neither starts the main screen nor
		// finishes the splash screen.
		assertNotNull(((FragmentActivity) splash.get()).getSupportFragmentManager().findFragmentByTag("wrongPassword"));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		assertFalse(splash.get().isFinishing());

		enterCode(passwordDialog(splash.get()), "GATE7"); // the code's case does not matter
		assertEquals(MAIN, shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		AppPreferences prefs = AppPreferences.getInstance(app);
		// The entered instance's id, 1, is stored in the preferences, which is how the next start
		// skips the question.
		assertEquals(1, Instance.getSelectedInstanceId(prefs));

		// The next start goes through without asking.
		ActivityController<? extends Activity> again = buildSplash();
		// Waiting for finishing rather than for a dialog, since no dialog is expected on this
		// start.
		AppStart.until(() -> again.get().isFinishing());
		assertNull(passwordDialog(again.get()));
		assertEquals(MAIN, shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Turned while the access code is asked for, the screen asks again and still lets the right code in. */
	@Test
	public void accessCodeIsAskedForAgainAfterTheScreenIsRecreated() throws Exception {
		sql("UPDATE Instances SET AccessCode = ? WHERE _id = ?", "Gate7", 1);
		ActivityController<? extends Activity> splash = buildSplash();
		AppStart.until(() -> passwordDialog(splash.get()) != null);
		// recreate destroys the activity and builds it again; the dialog must then come back on
		// the new instance.
		splash.recreate();
		AppStart.until(() -> passwordDialog(splash.get()) != null);
		enterCode(passwordDialog(splash.get()), "Gate7");
		assertEquals(MAIN, shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** With several active instances the picker lists them and the pick is saved before the main screen opens. */
	@Test
	public void severalInstancesArePickedFromTheList() throws Exception {
		// Instance 2 is active and instance 3 is not (Active 0), so the picker lists the shipped
		// instance 1 and instance 2, but not 3.
		sql("INSERT INTO Instances (_id, Name, TimeZone, AccessCode, Active) VALUES (?, ?, ?, ?, ?)",
				2, "Park Music Days 2028", "America/New_York", "", 1);
		sql("INSERT INTO Instances (_id, Name, TimeZone, AccessCode, Active) VALUES (?, ?, ?, ?, ?)",
				3, "Park Music Days 2019", "America/New_York", "", 0);
		ActivityController<? extends Activity> splash = buildSplash();
		// The wait is for both rows, not just for the dialog, since the dialog can exist before
		// its list is filled.
		AppStart.until(() -> picker(splash.get()) != null && picker(splash.get()).getListView().getCount() == 2);
		ListView list = picker(splash.get()).getListView();
		assertEquals(List.of("Park Music Days 2027", "Park Music Days 2028"), texts(list));

		// Picking row 1 selects instance 2; idle lets the pick be handled before its effects are
		// checked.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		idle();
		assertEquals(2, Instance.getSelectedInstanceId(AppPreferences.getInstance(app)));
		assertEquals(MAIN, shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The countdown shows the time left to CountdownDate, ticks each second and hides when the date is reached or past. */
	@Test
	public void countdownShowsTheTimeLeftAndHidesAtTheDate() throws Exception {
		AppStart.startToMain();
		AppPreferences prefs = AppPreferences.getInstance(app);
		prefs.edit().putString("WidgetOptions", "16").commit(); // CountDownEnabled
		// CountdownDate is in epoch seconds. Here it is 2·86400 + 3·3600 + 4·60 + 30 = 183870 s
		// ahead, which shows 2 days, 3 hours, 4 minutes and up to 30 seconds.
		prefs.edit().putString("CountdownDate", String.valueOf(nowSeconds() + 2 * 86400 + 3 * 3600 + 4 * 60 + 30)).commit();
		Activity main = buildMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_countdown_timer_layout).getVisibility());
		assertEquals("2", text(main, R.id.countdown_timer_text_days));
		assertEquals("days,", text(main, R.id.countdown_timer_text_days_label));
		assertEquals("3", text(main, R.id.countdown_timer_text_hours));
		assertEquals("4", text(main, R.id.countdown_timer_text_mins));
		int seconds = Integer.parseInt(text(main, R.id.countdown_timer_text_secs));
		// The seconds may already have dropped below 30 by the time the screen is built, so any
		// value from 21 to 30 is accepted.
		assertTrue(String.valueOf(seconds), seconds > 20 && seconds <= 30);
		// One second of looper time must bring exactly one tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(String.valueOf(seconds - 1), text(main, R.id.countdown_timer_text_secs));

		// Three seconds ahead: shown at first, and after four seconds of looper time hidden as
		// INVISIBLE, not GONE.
		prefs.edit().putString("CountdownDate", String.valueOf(nowSeconds() + 3)).commit();
		Activity soon = buildMain();
		assertEquals(View.VISIBLE, soon.findViewById(R.id.main_countdown_timer_layout).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.INVISIBLE, soon.findViewById(R.id.main_countdown_timer_layout).getVisibility());

		prefs.edit().putString("CountdownDate", String.valueOf(nowSeconds() - 60)).commit();
		// A date already past hides the layout as soon as the screen opens, while an unset
		// countdown leaves it GONE, as the first test shows.
		assertEquals(View.INVISIBLE, buildMain().findViewById(R.id.main_countdown_timer_layout).getVisibility());
	}

	/** MenuType 1 shows the menu as a grid of the skin's images, and a tap opens the item's screen. */
	@Test
	public void menuTypeOneShowsTheImageGrid() throws Exception {
		AppStart.startToMain();
		AppPreferences.getInstance(app).edit().putString("MenuType", "1").commit();
		Activity main = buildMain();
		TableLayout grid = (TableLayout) main.findViewById(R.id.menu_table_layout);
		// The grid is filled later, so the test waits for its first row before tapping.
		AppStart.until(() -> grid.getChildCount() > 0);
		View first = ((TableRow) grid.getChildAt(0)).getChildAt(0);
		first.performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		// The first cell opens the same list type, 2, as the first row of the list menu.
		assertEquals(2, list.getIntExtra("com.dradetia.list_type", 0));
	}

	// --- Helpers

	private ActivityController<? extends Activity> buildSplash() {
		// The package manager's launch intent, as the launcher would send it.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(SplashActivity.class, launch).setup();
	}

	/** The main screen opened again, as the splash screen opens it. */
	private Activity buildMain() {
		return Robolectric.buildActivity(MainActivity.class, new Intent().setClassName(app, MainActivity.class.getName()))
				.setup().get();
	}

	private static long nowSeconds() {
		// Epoch seconds, the unit CountdownDate is stored in.
		return System.currentTimeMillis() / 1000;
	}

	/** Runs SQL on the app's database, copied from the shipped one as the first start does. */
	private void sql(String sql, Object... args) {
		DatabaseHelper helper = new DatabaseHelper(app, EventApplication.getSkinName());
		// createIfMissing copies the shipped database on the first call. The helper is then
		// closed, and the file is opened directly read-write, so the change is on disk before any
		// screen opens the database.
		helper.createIfMissing();
		helper.close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(helper.getDatabaseFileName()).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql, args);
		db.close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown dialog of the open PasswordDialog, or null. */
	private static AlertDialog passwordDialog(Activity activity) {
		for (Fragment fragment : fragments(activity)) {
			// Returns only a dialog that exists and is showing, so null also covers a
			// PasswordDialog whose dialog has been closed.
			if (fragment instanceof PasswordDialog && ((DialogFragment) fragment).getDialog() != null
					&& ((DialogFragment) fragment).getDialog().isShowing())
				return (AlertDialog) ((DialogFragment) fragment).getDialog();
		}
		return null;
	}

	private static AlertDialog picker(Activity activity) {
		for (Fragment fragment : fragments(activity)) {
			// Unlike passwordDialog, the picker's dialog counts even when it is not showing.
			if (fragment instanceof InstancePickerDialog && ((DialogFragment) fragment).getDialog() != null)
				return (AlertDialog) ((DialogFragment) fragment).getDialog();
		}
		return null;
	}

	private static List<Fragment> fragments(Activity activity) {
		List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
		// A null list from getFragments becomes an empty one, so callers can loop without a check.
		return fragments != null ? fragments : List.of();
	}

	private static void enterCode(AlertDialog dialog, String code) {
		((EditText) dialog.findViewById(R.id.pass_text_entry)).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Draining the main looper lets the button's handling run before the result is checked.
		idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the TextViews among a group's children (list rows, popup items). */
	private static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A child that is a group, such as a list row, is read from its first child; children
			// that yield no TextView are skipped.
			if (!(child instanceof TextView) && child instanceof ViewGroup)
				child = ((ViewGroup) child).getChildAt(0);
			if (child instanceof TextView)
				texts.add(((TextView) child).getText().toString());
		}
		return texts;
	}
}
