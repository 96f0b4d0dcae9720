package com.obvavia.virginmobilefreefest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dradetia.core.ComUpdateService;
import com.dradetia.core.EventApplication;
import com.dradetia.core.database.DatabaseHelper;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.activities.MainActivity;
import com.obvavia.virginmobilefreefest.activities.SplashActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start of the app as Android runs it, for the tests of jobs that begin at the main menu: the
 * launcher's splash screen, then the main menu of the shipped database, then a menu entry.
 */
public final class AppStart {

	private AppStart() {
	}

	/**
	 * Hands MainActivity the binder of the real ComUpdateService when it binds it (Robolectric runs
	 * no service by itself). setUpDevice does it.
	 */
	public static void bindUpdateService() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ComUpdateService.class),
				Robolectric.setupService(ComUpdateService.class).onBind(null));
	}

	/**
	 * The device as ./start sets it up, in a new process: no skin preferences cached from the last
	 * test's application (Robolectric keeps static fields from test to test while the application
	 * is new), external storage mounted (where the app keeps its cache), and the update service
	 * bound as above. startToMain does it.
	 */
	public static void setUpDevice() {
		try {
			Field current = AppPreferences.class.getDeclaredField("current");
			current.setAccessible(true);
			current.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bindUpdateService();
	}

	/**
	 * The app's database as the first start leaves it (the shipped one), opened for the test to put
	 * rows or settings in before the start. Close it at the end.
	 */
	public static SQLiteDatabase openDatabase() {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseHelper helper = new DatabaseHelper(app, EventApplication.getSkinName());
		helper.createIfMissing();
		helper.close();
		return SQLiteDatabase.openDatabase(app.getDatabasePath(helper.getDatabaseFileName()).getPath(), null, 0);
	}

	/** Runs the main looper, its delayed posts included, until the condition holds or 10 s have passed. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/**
	 * Waits for the AsyncTasks started so far (the app starts them with execute(), one after another
	 * on the serial executor), then runs what they posted to the main looper.
	 */
	public static void finishBackgroundWork() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue("background work timed out", done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shipped database in place and its settings loaded, as the splash screen leaves them; returns them. */
	public static AppPreferences loadSettings() {
		Application app = RuntimeEnvironment.getApplication();
		openDatabase().close();
		AppPreferences.loadSkin(app, EventApplication.getSkinName());
		return AppPreferences.getInstance(app);
	}

	/**
	 * Sets settings of the app's database (name, value, name, value...), as a database brought with
	 * ./start --db has them (README), and loads them: before the start, or after ShippedGuide.install.
	 */
	public static AppPreferences settings(String... nameValues) {
		SQLiteDatabase db = openDatabase();
		for (int i = 0; i < nameValues.length; i += 2)
			db.execSQL("INSERT OR REPLACE INTO Settings (Name, Value) VALUES (?, ?)", new Object[] { nameValues[i], nameValues[i + 1] });
		db.close();
		return loadSettings();
	}

	/** Sets up the device (setUpDevice), starts the launcher activity and follows it to the main menu. */
	public static ActivityController<MainActivity> startToMain() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		setUpDevice();
		loadSettings();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		until(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/** Picks the main menu's entry of that name, once the menu is loaded, and returns the intent of the screen it starts. */
	public static Intent openFromMenu(Activity main, String name) throws InterruptedException {
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		until(() -> menu.getCount() > 0);
		for (int i = 0; i < menu.getCount(); i++) {
			Cursor row = (Cursor) menu.getItemAtPosition(i);
			if (name.equals(row.getString(row.getColumnIndexOrThrow("Name")))) {
				shadowOf(main).clearNextStartedActivities();
				menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
				Intent started = shadowOf(main).getNextStartedActivity();
				assertNotNull(name + " started nothing", started);
				return started;
			}
		}
		throw new AssertionError("no menu entry " + name);
	}

	/** Picks the preference's row in the screen's list, as a touch would. */
	@SuppressWarnings("deprecation")
	public static void clickPreference(PreferenceActivity activity, String key) {
		Preference preference = activity.findPreference(key);
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}
}
