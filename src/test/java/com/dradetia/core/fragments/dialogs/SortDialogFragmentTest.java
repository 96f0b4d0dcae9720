/*
 * Checks ordering by totals with seeded UserDataTotals rows for three of the four artists. In both
 * tests the totals are inserted and the rating options set before the list opens. The first test
 * drives the Sort dialog through the options menu. The second opens the list with command 131,
 * whose data names the list type and sort. The helpers build a fresh options menu, open the Sort
 * dialog, and read the dialog's option labels and the list's Name column.
 */
package com.dradetia.core.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Window;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * Sorting a list by popularity: the Sort action of a list whose totals are shown, and the
 * sort a menu entry (command 131) sets.
 */
@RunWith(AppTestRunner.class)
public class SortDialogFragmentTest {

	/**
	 * From the start, with favourite and like totals on for artists: Sort offers Default, Likes and
	 * Favorites; each orders the list by its total, highest first, and is shown checked next time.
	 */
	@Test
	public void artistsSortByTheirTotals() throws Exception {
		// Settings and totals are written directly before the app starts, so startup reads them.
		SQLiteDatabase db = AppStart.openDatabase();
		db.execSQL("UPDATE Settings SET Value = ? WHERE Name = ?", new Object[] { "11", "ItemRatingOptions" });
		// The totals are inserted before the app starts, so the list reads them when it first
		// loads.
		totals(db);
		db.close();
		Activity main = AppStart.startToMain().get();
		Activity artists = Robolectric.buildActivity(DataListActivity.class, AppStart.openFromMenu(main, "Artists")).setup().get();
		ListView rows = (ListView) artists.findViewById(android.R.id.list);
		// Rows load asynchronously, so the test waits for all four before reading names.
		AppStart.until(() -> rows.getCount() == 4);
		// Default order is alphabetical by name.
		assertEquals(List.of("Hollow Pines", "Morning Glory Brass Band", "Northbound", "The Lanterns"), names(rows));

		AlertDialog sort = openSort(artists);
		assertEquals(List.of("Default", "Likes", "Favorites"), options(sort));
		// Position 0, Default, is checked on first open.
		assertEquals(0, sort.getListView().getCheckedItemPosition());
		// Choosing an item closes the dialog at once, without a confirm button.
		shadowOf(sort).clickOnItem(2);
		assertFalse(sort.isShowing());
		// By favourites: Northbound 7, The Lanterns 4, Hollow Pines 1, and Morning Glory Brass
		// Band last since it has no totals row.
		AppStart.until(() -> names(rows).equals(List.of("Northbound", "The Lanterns", "Hollow Pines", "Morning Glory Brass Band")));

		sort = openSort(artists);
		// The chosen sort is remembered: Favorites at position 2 is checked on the next open.
		assertEquals(2, sort.getListView().getCheckedItemPosition());
		shadowOf(sort).clickOnItem(1);
		// By likes The Lanterns leads with 9, ahead of Hollow Pines 2 and Northbound 1.
		AppStart.until(() -> names(rows).get(0).equals("The Lanterns"));
		shadowOf(openSort(artists)).clickOnItem(0);
		// Default brings back name order, so Hollow Pines is first again.
		AppStart.until(() -> names(rows).get(0).equals("Hollow Pines"));
	}

	/**
	 * Command 131 ("<list type>|<sort>") opens the list already sorted, 1 by favourites, and
	 * offers no Sort; a total that is off leaves the list's own order.
	 */
	@Test
	public void menuEntryOpensTheListSortedByItsTotal() throws Exception {
		AppPreferences prefs = ShippedGuide.install();
		SQLiteDatabase db = ShippedGuide.database();
		totals(db);
		db.close();
		prefs.edit().putString("ItemRatingOptions", "11").commit();
		// Data "3|1" reads as list type 3, the ParentType the totals rows use, with sort 1, by
		// favourites.
		Activity byFavourites = Robolectric.buildActivity(DataListActivity.class,
				ShippedGuide.menuIntent(131, 131, "Most Loved", "3|1")).setup().get();
		ListView rows = (ListView) byFavourites.findViewById(android.R.id.list);
		AppStart.until(() -> rows.getCount() == 4);
		assertEquals("Northbound", names(rows).get(0));
		// A list whose sort comes from the menu entry has no Sort action.
		assertNull(menu(byFavourites).findItem(R.id.sort_action_item));

		prefs.edit().putString("ItemRatingOptions", "9").commit(); // no favourite totals
		Activity unsorted = Robolectric.buildActivity(DataListActivity.class,
				ShippedGuide.menuIntent(131, 131, "Most Loved", "3|1")).setup().get();
		ListView sameRows = (ListView) unsorted.findViewById(android.R.id.list);
		AppStart.until(() -> sameRows.getCount() == 4);
		// With favourite totals off, the requested sort is ignored and name order stays, so Hollow
		// Pines is first rather than Northbound.
		assertEquals("Hollow Pines", names(sameRows).get(0));
	}

	// --- Helpers

	/** Totals as the cloud sync leaves them: Northbound most favoured, The Lanterns most liked. */
	private static void totals(SQLiteDatabase db) {
		// Only favourites and likes matter here; votes and average rating are zero in every row.
		String insert = "INSERT INTO UserDataTotals (ParentID, ParentType, TotalFavorites, TotalLikes, TotalVotes, AverageRating) VALUES (?, ?, ?, ?, ?, ?)";
		db.execSQL(insert, new Object[] { 128, 3, 7, 1, 0, 0 });
		db.execSQL(insert, new Object[] { 2, 3, 4, 9, 0, 0 });
		// ParentIDs 128, 2 and 3 must be the artists Northbound, The Lanterns and Hollow Pines for
		// the expected orders to hold.
		db.execSQL(insert, new Object[] { 3, 3, 1, 2, 0, 0 });
	}

	private static RoboMenu menu(Activity activity) {
		// A new menu is built on each call so no item left over from an earlier call is found.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private static AlertDialog openSort(Activity list) {
		list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(list).findItem(R.id.sort_action_item));
		// The dialog is shown through queued main-looper work, so the looper is idled before the
		// latest dialog is fetched.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static List<String> options(AlertDialog dialog) {
		List<String> options = new ArrayList<>();
		for (int i = 0; i < dialog.getListView().getCount(); i++)
			options.add(dialog.getListView().getItemAtPosition(i).toString());
		return options;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each list item is the adapter's cursor moved to row i, so its Name is read before
			// moving to the next row; a missing Name column throws.
			Cursor row = (Cursor) list.getItemAtPosition(i);
			names.add(row.getString(row.getColumnIndexOrThrow("Name")));
		}
		return names;
	}
}
