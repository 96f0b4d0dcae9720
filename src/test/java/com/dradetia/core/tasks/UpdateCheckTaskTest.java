/*
 * Runs UpdateCheckTask on an updates file served by CloudServer, then checks which statements ran
 * in Events and Settings. Settings are seeded to version 2 for both channels and dynamic node 3.
 * Each update compares its version.node with its channel's: dynamic 2.3 equals 2.3 and is skipped,
 * dynamic 1.9 and static 1.5 are below 2, and only dynamic 2.4 runs. A second check with the same
 * file must run nothing again.
 */
package com.dradetia.core.tasks;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradetia.core.EventApplication;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.CloudServer;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateCheckTaskTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A content update runs once, only when its version.node is above the skin's for its channel;
	 * a failing statement is skipped, the others run, and the settings it changes take effect.
	 */
	@Test
	public void onlyNewerUpdatesRunAndEachOnlyOnce() throws Exception {
		SQLiteDatabase db = AppStart.openDatabase();
		db.execSQL("UPDATE Settings SET Value = '2' WHERE Name IN ('DynamicUpdateVersion', 'StaticUpdateVersion')");
		db.execSQL("UPDATE Settings SET Value = '3' WHERE Name = 'DynamicDBNode'");
		// Loads the edited Settings into the preferences the task compares against.
		AppPreferences.loadSkin(app, EventApplication.getSkinName());
		try (CloudServer cloud = new CloudServer()) {
			// The answered path has to be what the task forms from the template passed in check.
			// In the 2.4 update the first statement fails on a missing table, and the other two
			// still run.
			cloud.answer("/Updates/guide-android.xml", new MockResponse().setBody("<updates>"
					+ "<update type=\"dynamic\" version=\"2\" node=\"3\"><sql>UPDATE Events SET Name = 'same' WHERE _id = 1</sql></update>"
					+ "<update type=\"dynamic\" version=\"1\" node=\"9\"><sql>UPDATE Events SET Name = 'older' WHERE _id = 2</sql></update>"
					+ "<update type=\"static\" version=\"1\" node=\"5\"><sql>UPDATE Events SET Name = 'older static' WHERE _id = 3</sql></update>"
					+ "<update type=\"dynamic\" version=\"2\" node=\"4\"><sql>UPDATE NoSuchTable SET x = 1</sql>"
					+ "<sql>UPDATE Events SET Name = 'next node' WHERE _id = 1</sql>"
					+ "<sql>INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('EventName', 'Park Music Days Live')</sql></update>"
					+ "</updates>"));
			assertEquals(Boolean.TRUE, check(cloud));
			assertEquals("next node|The Lanterns|Hollow Pines", eventNames(db));
			AppPreferences prefs = AppPreferences.getInstance(app);
			assertEquals("Park Music Days Live", prefs.getString("EventName", null));
			// The node run last is kept, 4, so the same updates count as old next time.
			assertEquals(4, prefs.getInt("DynamicDBNode", 0));

			db.execSQL("UPDATE Events SET Name = 'edited' WHERE _id = 1");
			// Same file again: nothing is above 2.4 now, so the hand edit to event 1 stays.
			assertEquals(Boolean.TRUE, check(cloud));
			assertEquals("edited|The Lanterns|Hollow Pines", eventNames(db));
			Cursor node = db.rawQuery("SELECT Value FROM Settings WHERE Name = 'DynamicDBNode'", null);
			node.moveToFirst();
			assertEquals("4", node.getString(0));
			node.close();
		}
		db.close();
	}

	private Object check(CloudServer cloud) throws Exception {
		UpdateCheckTask task = new UpdateCheckTask();
		task.execute(EventApplication.getSkinName(), cloud.directory() + "Updates/%1$s-%2$s.xml");
		// Waits for the serial executor to reach this point and runs what the task posted to the
		// main looper, so get() returns at once.
		AppStart.finishBackgroundWork();
		return task.get();
	}

	private static String eventNames(SQLiteDatabase db) {
		Cursor names = db.rawQuery("SELECT Name FROM Events WHERE _id IN (1, 2, 3) ORDER BY _id", null);
		StringBuilder text = new StringBuilder();
		while (names.moveToNext())
			text.append(text.length() > 0 ? "|" : "").append(names.getString(0));
		names.close();
		return text.toString();
	}
}
