package com.obvavia.virginmobilefreefest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.core.EventApplication;
import com.dradetia.core.database.DatabaseHelper;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.IntentLauncher;
import com.dradetia.core.models.Instance;
import com.dradetia.core.tasks.AsyncTaskSkinLoad;
import com.obvavia.virginmobilefreefest.activities.DataDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The state the splash screen leaves behind, for tests that open a screen the way the menu does:
 * the shipped database and its skin installed, its settings loaded, its festival selected.
 */
public final class ShippedGuide {

	private ShippedGuide() {
	}

	/** Installs the shipped guide as the splash screen does and returns its settings. */
	public static AppPreferences install() throws Exception {
		AppPreferences prefs = AppStart.loadSettings();
		new AsyncTaskSkinLoad().execute(R.raw.skin_guide_android_mdpi).get();
		Instance festival = new Instance();
		festival.setInstanceId(1);
		festival.setInstanceName("Park Music Days 2027");
		festival.setTimeZone("America/New_York");
		festival.saveAsSelected(prefs);
		return prefs;
	}

	/** The app's database, to read what the app stored; the caller closes it. */
	public static SQLiteDatabase database() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication(), EventApplication.getSkinName()).getWritableDatabase();
	}

	/** Changes the app's database, to put the rows a test needs. */
	public static void execSQL(String sql, Object... args) {
		SQLiteDatabase db = database();
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}

	/**
	 * Runs a menu command as the menu does (IntentLauncher.openScreen on a menu screen) and returns
	 * that screen; its started activity, if any, is shadowOf(screen).getNextStartedActivity().
	 */
	public static FragmentActivity runMenuCommand(int cmd, long id, String title, String data) {
		FragmentActivity menu = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		IntentLauncher.openScreen(menu, AppPreferences.getInstance(menu), menu.getSupportFragmentManager(), cmd, id, title, data);
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** The intent of the screen a menu command starts. */
	public static Intent menuIntent(int cmd, long id, String title, String data) {
		return shadowOf(runMenuCommand(cmd, id, title, data)).getNextStartedActivity();
	}

	/** Opens an event's detail page as the menu does (code 127), waits for its row and returns the pager. */
	public static View openEvent(long id) throws InterruptedException {
		DataDetailActivity activity = Robolectric.buildActivity(DataDetailActivity.class,
				menuIntent(127, id, "", "")).setup().get();
		View page = activity.findViewById(R.id.pager);
		AppStart.until(() -> ((TextView) page.findViewById(R.id.detail_description)).length() > 0);
		return page;
	}

	/** The Name column of the rows a list holds. */
	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Cursor row = (Cursor) list.getItemAtPosition(i);
			names.add(row.getString(row.getColumnIndexOrThrow("Name")));
		}
		return names;
	}
}
