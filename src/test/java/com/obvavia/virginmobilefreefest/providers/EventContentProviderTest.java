/*
 * Checks EventContentProvider's address table and its writes through the app's ContentResolver
 * under Robolectric. The first test builds the provider's UriMatcher by reflection and formats
 * every string resource whose name ends in _uri, so an address without a registered path fails it.
 * The other tests first create the shipped database and load the skin, then query the instances
 * and menu addresses, insert into and delete from the scavenger list, and apply a failing batch,
 * reading rows back through the raw /sql address.
 */
package com.obvavia.virginmobilefreefest.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.dradetia.core.EventApplication;
import com.dradetia.core.database.DatabaseHelper;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class EventContentProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Every *_uri template the code formats must reach a provider code through its *_path. */
	@Test
	public void everyContentUriMatchesARegisteredPath() throws Exception {
		// buildUriMatcher is called directly through reflection, and setAccessible lets the call
		// go through even if the method is not public.
		Method build = EventContentProvider.class.getDeclaredMethod("buildUriMatcher", Resources.class);
		build.setAccessible(true);
		UriMatcher matcher = (UriMatcher) build.invoke(new EventContentProvider(), context.getResources());
		int checked = 0;
		// R.string's fields are public static ints, so getInt(null) reads each resource id without
		// an instance.
		for (Field field : R.string.class.getFields()) {
			String name = field.getName();
			if (!name.endsWith("_uri"))
				continue;
			// Each template gets the package and up to two ids; String.format ignores the
			// arguments a template does not use.
			String uri = String.format(context.getString(field.getInt(null)), context.getPackageName(), "7", "3");
			assertNotEquals(name + " " + uri, UriMatcher.NO_MATCH, matcher.match(Uri.parse(uri)));
			checked++;
		}
		// 52 is the number of *_uri strings; adding or removing one fails this check until the
		// count is changed.
		assertEquals(52, checked);
	}

	/** The shipped database is copied on first start and its menu is served for the active instance. */
	@Test
	public void shippedDatabaseServesTheMenuOfTheActiveInstance() {
		// The database must exist and the skin be loaded before any provider query, or the
		// provider has no tables to read.
		new DatabaseHelper(context, EventApplication.getSkinName()).createIfMissing();
		AppPreferences.loadSkin(context, EventApplication.getSkinName());
		Cursor instances = context.getContentResolver().query(
				Uri.parse(context.getString(R.string.instances_uri, context.getPackageName())), null, null, null, null);
		assertEquals(1, instances.getCount());
		instances.moveToFirst();
		// The one instance row's _id fills the menu address, so the menu checked belongs to that
		// instance.
		long instanceId = instances.getLong(instances.getColumnIndexOrThrow("_id"));
		instances.close();
		Cursor menu = context.getContentResolver().query(
				Uri.parse(context.getString(R.string.menuitems_uri, context.getPackageName(), instanceId)), null, null, null, null);
		assertNotEquals(0, menu.getCount());
		menu.close();
	}

	/** The scavenger list's address adds and removes hunt items, which its list then shows, and leaves the news alone. */
	@Test
	public void scavengerListAddressWritesHuntItems() {
		new DatabaseHelper(context, EventApplication.getSkinName()).createIfMissing();
		AppPreferences.loadSkin(context, EventApplication.getSkinName());
		Uri list = Uri.parse(context.getString(R.string.scavenger_list_uri, context.getPackageName(), "1"));
		// This address takes a whole SELECT in the selection argument, used here to count rows in
		// any table.
		Uri sql = Uri.parse("content://" + context.getPackageName() + "/sql");
		Cursor stories = context.getContentResolver().query(sql, null, "SELECT _id FROM StoryCache", null, null);
		int storyCount = stories.getCount();
		stories.close();
		ContentValues values = new ContentValues();
		values.put("_id", 3);
		values.put("Name", "Gate Flag");
		values.put("Guid", "pmd-gate-flag");
		context.getContentResolver().insert(list, values);
		Cursor items = context.getContentResolver().query(list, new String[] { "ScavengerItems.Name" }, null, null, "ScavengerItems._id");
		// Three rows: the two shipped hunt items plus the one just inserted, which has the highest
		// _id and so sorts last.
		assertEquals(3, items.getCount());
		items.moveToLast();
		assertEquals("Gate Flag", items.getString(0));
		items.close();

		// _id < 3 matches only the two shipped items, so two rows are deleted and the new one
		// stays.
		assertEquals(2, context.getContentResolver().delete(list, "_id < 3", null));
		stories = context.getContentResolver().query(sql, null, "SELECT _id FROM StoryCache", null, null);
		// An unchanged story count shows that the delete reached ScavengerItems only.
		assertEquals(storyCount, stories.getCount());
		stories.close();
	}

	/** A batch whose second operation fails throws and leaves out its first row too. */
	@Test
	public void failingBatchCommitsNothing() {
		new DatabaseHelper(context, EventApplication.getSkinName()).createIfMissing();
		AppPreferences.loadSkin(context, EventApplication.getSkinName());
		String pkg = context.getPackageName();
		ArrayList<ContentProviderOperation> ops = new ArrayList<>(Arrays.asList(
				ContentProviderOperation.newInsert(Uri.parse(context.getString(R.string.userdata_uri, pkg, "1")))
						.withValue("ParentID", 1).withValue("ParentType", 2).withValue("Favorite", 1).build(),
				ContentProviderOperation.newInsert(Uri.parse("content://" + pkg + "/nothing")).withValue("Name", "x").build()));
		assertThrows(RuntimeException.class, () -> context.getContentResolver().applyBatch(pkg, ops));
		Cursor rows = context.getContentResolver().query(Uri.parse("content://" + pkg + "/sql"), null,
				"SELECT ParentID FROM UserData WHERE ParentID = 1 AND ParentType = 2", null, null);
		// No UserData row for parent 1 shows the first insert was rolled back along with the
		// failing one.
		assertEquals(0, rows.getCount());
		rows.close();
	}
}
