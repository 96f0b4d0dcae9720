/*
 * Opens DataListActivity on the shipped guide with menu intents and drives its list through the
 * UI. The tests use tab and drop-down filters, row taps, star buttons, menu items and a direct
 * reload, then read back row names, headers and started intents. Extra rows are written straight
 * into the guide's database with the sql helper, either before a list opens or before reload when
 * it is already shown. Each check waits with AppStart.until because rows and filters load
 * asynchronously. The view helpers find views by the layouts' resource ids.
 */
package com.dradetia.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradetia.core.R;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.ShippedGuide;
import com.obvavia.virginmobilefreefest.activities.DataListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/**
 * The lists of the guide: the list screen a menu entry opens, its filter bars, its
 * favourites filter and the grouping of the sponsors.
 */
@RunWith(AppTestRunner.class)
public class DataListFragmentTest {

	/** From the start: the Schedule entry lists the events, the day tabs filter them, a row opens its event. */
	@Test
	public void scheduleFromTheMainMenuFiltersByDayAndOpensTheTappedEvent() throws Exception {
		Activity main = AppStart.startToMain().get();
		Activity list = open(AppStart.openFromMenu(main, "Schedule"));
		ListView rows = list(list);
		// getChildCount counts only drawn rows; four means every shipped event is on screen.
		AppStart.until(() -> rows.getChildCount() == 4);
		assertEquals(List.of("Morning Glory Brass Band", "The Lanterns", "Northbound", "Hollow Pines"), ShippedGuide.names(rows));
		assertEquals("Morning Glory Brass Band", ((TextView) rows.getChildAt(0).findViewById(R.id.list_item_row1)).getText().toString());

		tab(list, "Sunday").performClick();
		AppStart.until(() -> rows.getCount() == 1);
		assertEquals(List.of("Hollow Pines"), ShippedGuide.names(rows));

		// Passes the row's view, position and id, so the list's item listener gets the call a real
		// tap would make.
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("com.obvavia.virginmobilefreefest.activities.DataDetailActivity", detail.getComponent().getClassName());
		// Hollow Pines, the only Sunday event, opens with id 3 and detail type 2.
		assertEquals(3, detail.getLongExtra("com.dradetia.id", 0));
		assertEquals(2, detail.getIntExtra("com.dradetia.detail_type", 0));
	}

	/**
	 * A location tab keeps the events of its stage; "Coming Up" (shown when EventComingPreDuration
	 * is set) keeps those starting from that long before now to EventComingPostDuration after.
	 */
	@Test
	public void locationAndComingUpTabsFilterTheEvents() throws Exception {
		AppPreferences prefs = ShippedGuide.install();
		// Button bar type "1" makes location tabs, led by "All Stages".
		prefs.edit().putString("EventButtonBarType", "1").commit();
		Activity byStage = open(ShippedGuide.menuIntent(2, 2, "Schedule", ""));
		ListView stageRows = list(byStage);
		AppStart.until(() -> stageRows.getCount() == 4);
		assertEquals(List.of("All Stages", "Main Stage", "Park Stage"), tabs(byStage));
		tab(byStage, "Park Stage").performClick();
		AppStart.until(() -> stageRows.getCount() == 2);
		assertEquals(List.of("Morning Glory Brass Band", "Hollow Pines"), ShippedGuide.names(stageRows));
		tab(byStage, "All Stages").performClick();
		AppStart.until(() -> stageRows.getCount() == 4);

		long now = System.currentTimeMillis() / 1000;
		// Soundcheck starts 30 minutes from now and Late Jam three hours from now, both at
		// location 1.
		sql("INSERT INTO Events (_id, LocationID, Name, StartDate, EndDate) VALUES (?, ?, ?, ?, ?)", 40, 1, "Soundcheck", now + 1800, now + 3600);
		sql("INSERT INTO Events (_id, LocationID, Name, StartDate, EndDate) VALUES (?, ?, ?, ?, ?)", 41, 1, "Late Jam", now + 3 * 3600, now + 4 * 3600);
		// The Coming Up window runs from now - 600 to now + 3600: Soundcheck's start at now + 1800
		// falls inside it, Late Jam's at now + 10800 doesn't, so one row is kept.
		prefs.edit().putString("EventButtonBarType", "2").putString("EventComingPreDuration", "600")
				.putString("EventComingPostDuration", "3600").commit();
		Activity byDay = open(ShippedGuide.menuIntent(2, 2, "Schedule", ""));
		ListView dayRows = list(byDay);
		// Six rows: the four shipped events plus the two just inserted.
		AppStart.until(() -> dayRows.getCount() == 6);
		assertEquals(List.of("Coming Up", "All", "Saturday", "Sunday"), tabs(byDay));
		tab(byDay, "Coming Up").performClick();
		AppStart.until(() -> dayRows.getCount() == 1);
		assertEquals(List.of("Soundcheck"), ShippedGuide.names(dayRows));
	}

	/** The day drop-down (EventDropBarType 2) with "Coming Up" on lists "Coming Up" and "All" once, then the days. */
	@Test
	public void dayDropDownListsComingUpAndAllOnce() throws Exception {
		AppPreferences prefs = ShippedGuide.install();
		prefs.edit().putString("EventDropBarType", "2").putString("EventComingPreDuration", "600").commit();
		Activity schedule = open(ShippedGuide.menuIntent(2, 2, "Schedule", ""));
		// The drop-down's data loads later, so the test waits until a day name appears before
		// comparing the whole list.
		AppStart.until(() -> dropDown(schedule).contains("Saturday"));
		assertEquals(List.of("Coming Up", "All", "Saturday", "Sunday"), dropDown(schedule));
	}

	/**
	 * A starred row is kept by the Favorite filter, which the action bar toggles; a list opened as
	 * "favoritesonly" shows only the starred rows, says so when there are none, and offers no toggle.
	 */
	@Test
	public void favouritesFilterKeepsTheStarredRows() throws Exception {
		ShippedGuide.install();
		Activity empty = open(ShippedGuide.menuIntent(2, 2, "My Schedule", "favoritesonly"));
		ListView emptyRows = list(empty);
		// The empty view turns visible only once the empty result has loaded.
		AppStart.until(() -> emptyRows.getEmptyView().getVisibility() == View.VISIBLE);
		assertEquals("No favorite events yet.", ((TextView) emptyRows.getEmptyView()).getText().toString());
		assertFalse(menuTitles(empty).contains("Favorite"));

		Activity schedule = open(ShippedGuide.menuIntent(2, 2, "Schedule", ""));
		ListView rows = list(schedule);
		AppStart.until(() -> rows.getChildCount() == 4);
		// Stars the third row, Northbound; the star shows as selected at once.
		rows.getChildAt(2).findViewById(R.id.list_item_favorite).performClick();
		assertTrue(rows.getChildAt(2).findViewById(R.id.list_item_favorite).isSelected());
		RoboMenu menu = menu(schedule);
		// Selecting the Favorite item once keeps only starred rows; selecting it again shows all
		// four.
		schedule.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.favorite_action_item));
		AppStart.until(() -> rows.getCount() == 1);
		assertEquals(List.of("Northbound"), ShippedGuide.names(rows));
		schedule.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.favorite_action_item));
		AppStart.until(() -> rows.getCount() == 4);

		// A fresh favourites-only list finds Northbound, so the star was stored and not just
		// displayed.
		Activity favourites = open(ShippedGuide.menuIntent(2, 2, "My Schedule", "favoritesonly"));
		ListView favouriteRows = list(favourites);
		AppStart.until(() -> favouriteRows.getCount() == 1);
		assertEquals(List.of("Northbound"), ShippedGuide.names(favouriteRows));
	}

	/** The sponsors are grouped by their tag: a header starts each group, and only its first row. */
	@Test
	public void sponsorsAreGroupedUnderTheirCategory() throws Exception {
		ShippedGuide.install();
		sql("INSERT INTO Sponsors (_id, Name) VALUES (?, ?)", 2, "Cedar Radio");
		// Tags Cedar Radio with tag 2 under ParentType 20 and a later SortId, placing it after
		// Bright Cola in the same group.
		sql("INSERT INTO TagAssociations (TagID, ParentID, ParentType, Type, SortId) VALUES (?, ?, ?, ?, ?)", 2, 2, 20, "Sponsor", 3);
		Activity sponsors = open(ShippedGuide.menuIntent(20, 20, "Sponsors", ""));
		ListView rows = list(sponsors);
		AppStart.until(() -> rows.getChildCount() == 3);
		assertEquals(List.of("Northside Credit Union", "Bright Cola", "Cedar Radio"), ShippedGuide.names(rows));
		assertEquals("Presenting", header(rows.getChildAt(0)));
		assertEquals("Supporting", header(rows.getChildAt(1)));
		// Cedar Radio shares Bright Cola's group, so only Bright Cola's row carries that header.
		assertEquals(null, header(rows.getChildAt(2)));
	}

	/** Sponsors first listed without categories get their headers once a category is given and the list reloads. */
	@Test
	public void sponsorsListedWithoutCategoriesShowAHeaderOnceOneIsGiven() throws Exception {
		ShippedGuide.install();
		// With no sponsor tags the list is ungrouped, so no row has a header.
		sql("DELETE FROM TagAssociations WHERE ParentType = 20");
		FragmentActivity sponsors = (FragmentActivity) open(ShippedGuide.menuIntent(20, 20, "Sponsors", ""));
		ListView rows = list(sponsors);
		AppStart.until(() -> rows.getChildCount() == 2);
		assertEquals(null, header(rows.getChildAt(0)));

		sql("INSERT INTO TagAssociations (TagID, ParentID, ParentType, Type, SortId) VALUES (?, ?, ?, ?, ?)", 1, 1, 20, "Sponsor", 1);
		((DataListFragment) sponsors.getSupportFragmentManager().findFragmentById(R.id.list_fragment_container)).reload();
		// The row count is already 2 before the reload, so the wait also needs the second row's
		// header to appear.
		AppStart.until(() -> rows.getChildCount() == 2 && header(rows.getChildAt(1)) != null);
		assertEquals(List.of("Northside Credit Union", "Bright Cola"), ShippedGuide.names(rows));
		assertEquals("Presenting", header(rows.getChildAt(1)));
	}

	// --- Helpers

	private static void sql(String sql, Object... args) {
		// Opens and closes a connection for each statement, so none stays open while the activity
		// reads.
		SQLiteDatabase db = ShippedGuide.database();
		db.execSQL(sql, args);
		db.close();
	}

	private static Activity open(Intent intent) {
		return Robolectric.buildActivity(DataListActivity.class, intent).setup().get();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static List<String> tabs(Activity activity) {
		List<String> tabs = new ArrayList<>();
		// The tab buttons sit in the first child of tab_bar_layout; each of its children is read
		// as a Button.
		ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_bar_layout)).getChildAt(0);
		for (int i = 0; i < bar.getChildCount(); i++)
			tabs.add(((Button) bar.getChildAt(i)).getText().toString());
		return tabs;
	}

	/** The names the filter drop-down offers. */
	private static List<String> dropDown(Activity activity) {
		List<String> names = new ArrayList<>();
		Spinner dropDown = (Spinner) activity.findViewById(R.id.filter_dropdown);
		// The adapter is null until the filter data loads, and in that case an empty list is
		// returned.
		for (int i = 0; dropDown.getAdapter() != null && i < dropDown.getAdapter().getCount(); i++) {
			Cursor row = (Cursor) dropDown.getAdapter().getItem(i);
			names.add(row.getString(row.getColumnIndexOrThrow("Name")));
		}
		return names;
	}

	private static Button tab(Activity activity, String name) {
		ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_bar_layout)).getChildAt(0);
		// Finds the tab's index by its label and returns the button at that position.
		return (Button) bar.getChildAt(tabs(activity).indexOf(name));
	}

	/** The group header a row shows, or null. */
	private static String header(View row) {
		TextView separator = (TextView) row.findViewById(R.id.list_item_separator);
		// A hidden separator counts as no header.
		return separator.getVisibility() == View.VISIBLE ? separator.getText().toString() : null;
	}

	/** The action bar's items, made as the window makes them. */
	private static RoboMenu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// Lets the activity fill the menu as it would for the options panel, so tests see the
		// items it really offers.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private static List<String> menuTitles(Activity activity) {
		RoboMenu menu = menu(activity);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
			titles.add(menu.getItem(i).getTitle().toString());
		return titles;
	}
}
