/*
 * Checks the counts line of list rows. It inserts a totals row into the shipped guide's database
 * and sets the rating and cell-format preferences. It then opens the Artists list and reads each
 * row's counts view, as its text when visible or null when hidden.
 */
package com.dradetia.core.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.core.R;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.ShippedGuide;
import com.obvavia.virginmobilefreefest.activities.DataListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class EventListAdapterTest {

	/** The counts line of a row shows that row's own totals; a row without totals shows none. */
	@Test
	public void countsLineShowsTheRowsOwnTotals() throws Exception {
		AppPreferences prefs = ShippedGuide.install();
		SQLiteDatabase db = ShippedGuide.database();
		// ParentID 3 with ParentType 3 ties the totals to artist 3 under the list type 3 opened
		// below; the second row has no totals row, so its counts are hidden.
		db.execSQL("INSERT INTO UserDataTotals (ParentID, ParentType, TotalFavorites, TotalLikes) VALUES (?, ?, ?, ?)",
				new Object[] { 3, 3, 5, 2 });
		db.close();
		// Favourites with their totals, like totals; three lines and the counts.
		prefs.edit().putString("ItemRatingOptions", "11").putString("ItemCellFormat", "3").commit();
		Activity artists = Robolectric.buildActivity(DataListActivity.class, ShippedGuide.menuIntent(3, 3, "Artists", "")).setup().get();
		ListView rows = (ListView) artists.findViewById(android.R.id.list);
		// Waits for all four rows and at least two laid-out children, since getChildAt only sees
		// rows already drawn.
		AppStart.until(() -> rows.getCount() == 4 && rows.getChildCount() > 1);
		assertEquals("Favorites: 5 Likes: 2", counts(rows.getChildAt(0))); // Hollow Pines
		assertEquals(null, counts(rows.getChildAt(1))); // Morning Glory Brass Band
	}

	private static String counts(View row) {
		TextView counts = (TextView) row.findViewById(R.id.list_item_counts);
		return counts.getVisibility() == View.VISIBLE ? counts.getText().toString() : null;
	}
}
