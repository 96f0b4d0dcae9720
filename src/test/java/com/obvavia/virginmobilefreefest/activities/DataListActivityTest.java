package com.obvavia.virginmobilefreefest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.ShippedGuide;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * Searching a list: the search the action bar offers, handled by this activity when the
 * search comes back as ACTION_SEARCH, with the query kept for the recent-query suggestions.
 */
@RunWith(AppTestRunner.class)
public class DataListActivityTest {

	private static final String SUGGESTIONS = "content://com.obvavia.virginmobilefreefest.providers.seedsuggestionprovider";

	/**
	 * From the start: Artists, Search, "north" keeps Northbound and is offered again as a recent
	 * query; Back drops the search, and only the next Back leaves the list.
	 */
	@Test
	public void artistsSearchKeepsTheMatchesAndBackClearsIt() throws Exception {
		Activity main = AppStart.startToMain().get();
		ActivityController<DataListActivity> artists = Robolectric.buildActivity(DataListActivity.class,
				AppStart.openFromMenu(main, "Artists")).setup();
		ListView rows = (ListView) artists.get().findViewById(android.R.id.list);
		AppStart.until(() -> rows.getCount() == 4);

		RoboMenu menu = new RoboMenu(artists.get());
		artists.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertTrue(artists.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.search_action_item)));
		// What the search box sends back to this single-top activity.
		artists.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " north "));
		AppStart.until(() -> rows.getCount() == 1);
		assertEquals(List.of("Northbound"), ShippedGuide.names(rows));
		AppStart.until(() -> suggestions("nor").equals(List.of("north")));

		artists.get().onBackPressed();
		AppStart.until(() -> rows.getCount() == 4);
		assertFalse(artists.get().isFinishing());
		artists.get().onBackPressed();
		assertTrue(artists.get().isFinishing());
	}

	/**
	 * The query matches the names of the list's table, with '#' dropped and a quote kept as text;
	 * events that show their artist's details are found by the artist's name. No match shows the
	 * list's search text.
	 */
	@Test
	public void queryMatchesTheNamesOfTheListsTable() throws Exception {
		AppPreferences prefs = ShippedGuide.install();
		SQLiteDatabase db = ShippedGuide.database();
		db.execSQL("UPDATE Items SET Name = ? WHERE _id = ?", new Object[] { "Mo O'Brien Trio", 1 });
		db.close();

		ActivityController<DataListActivity> artists = open(3, "Artists");
		ListView rows = (ListView) artists.get().findViewById(android.R.id.list);
		AppStart.until(() -> rows.getCount() == 4);
		search(artists, "#o'b");
		AppStart.until(() -> rows.getCount() == 1);
		assertEquals(List.of("Mo O'Brien Trio"), ShippedGuide.names(rows));
		search(artists, "zz");
		AppStart.until(() -> rows.getCount() == 0);
		assertEquals("No artists found.", ((TextView) rows.getEmptyView()).getText().toString());

		ActivityController<DataListActivity> events = open(2, "Schedule");
		ListView eventRows = (ListView) events.get().findViewById(android.R.id.list);
		AppStart.until(() -> eventRows.getCount() == 4);
		search(events, "o'brien");
		AppStart.until(() -> eventRows.getCount() == 0);

		prefs.edit().putString("EventListOptions", "6").commit(); // SearchEnabled, UseItemInfo
		ActivityController<DataListActivity> withArtists = open(2, "Schedule");
		ListView artistRows = (ListView) withArtists.get().findViewById(android.R.id.list);
		AppStart.until(() -> artistRows.getCount() == 4);
		search(withArtists, "o'brien");
		AppStart.until(() -> artistRows.getCount() == 1);
		assertEquals(1, artistRows.getItemIdAtPosition(0)); // the brass band's set
	}

	// --- Helpers

	private static ActivityController<DataListActivity> open(int cmd, String title) {
		return Robolectric.buildActivity(DataListActivity.class, ShippedGuide.menuIntent(cmd, cmd, title, "")).setup();
	}

	private static void search(ActivityController<DataListActivity> list, String query) {
		list.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
	}

	/** The recent queries the search box offers for what has been typed, as it asks the suggestion provider. */
	private static List<String> suggestions(String typed) {
		List<String> found = new ArrayList<>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse(SUGGESTIONS + "/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] { typed }, null)) {
			while (c.moveToNext())
				found.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
		}
		return found;
	}
}
